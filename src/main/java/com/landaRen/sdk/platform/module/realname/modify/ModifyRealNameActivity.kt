/*
 * Runs the real-name change screen inside an SdkActivity. It reads the account from the intent,
 * shows ModifyRealNameLayout and handles its back, close and verify actions. On verify it checks
 * the name and ID number locally. If the account has a mobile number or a verified email and is
 * not yet verified, it fetches a ticket and opens ModifyVerifyActivity; otherwise it submits the
 * change directly. The ticket and isVerified state link these steps: onActivityResult sets or
 * clears them, and an expired ticket restarts verification.
 */
package com.landaRen.sdk.platform.module.realname.modify

import com.landaRen.sdk.platform.module.shiren.modify.ModifyVerifyActivity
import com.landaRen.sdk.platform.module.shiren.modify.ModifyVerifyActivity.VerifyConfig
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.ModifyRealNameEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.shiren.RealPersonManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.support.ToastUtils

@Deprecated(message = "使用plugin ui重构")
class ModifyRealNameActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {
    /**
     * Read from the "entity" extra with a non-null cast, so construction throws if the extra is
     * missing or of another type.
     */
    private val entity: PhoneLoginEntity
    private val modifyRealNameLayout: ModifyRealNameLayout
    /**
     * An empty string means no ticket is held. requestTicket fills it, and ticketExpired empties
     * it; until then it is reused by every submit and verification.
     */
    var ticket: String = ""
    /**
     * Assigned only when the verify path is taken, so onTicketExpired must check isInitialized
     * before using it.
     */
    private lateinit var currentConfig: VerifyConfig
    var isVerified: Boolean = false

    init {
        entity = intent.extras?.getSerializable("entity") as PhoneLoginEntity
        modifyRealNameLayout = ModifyRealNameLayout(sdkActivity)
        sdkActivity.setContentView(modifyRealNameLayout)
        ModifyRealNameService.setTraceType(2)
        MDKInternalTracker.traceRealName(2, 1)
        modifyRealNameLayout.setActionListener(object : ModifyRealNameLayout.ActionListener {
            override fun onBack() {
                // Only action 2 leaves the screen. It reports failure to RealNameManager, then
                // shows the login UI when backModel is empty, or closes through
                // onCodeBackPressed(true) otherwise.
                TwoBottomBtnDialog(this@ModifyRealNameActivity.sdkActivity, object : TwoBottomBtnDialog.OnClick {
                    override fun onClick(action: Int) {
                        if (action == 2) {
                            RealNameManager.getInstance().callback(false)
                            if (TextUtils.isEmpty(backModel)) {
                                LoginManager.getInstance().showLoginUI()
                            } else {
                                this@ModifyRealNameActivity.sdkActivity.onCodeBackPressed(true)
                            }
                        }
                    }


                },
                        StringUtils.safeFormat(MDKTools.getString("realname_close_notice"), MDKTools.getString("login")),
                        MDKTools.getString("ensure_back"),
                        MDKTools.getString("realname_continue")).show()
            }

            override fun onClose() {
                WebManager.getInstance().load(
                        MdkDomain.webRealNameQuestion,
                        null,
                        null,
                        1,
                        "", false
                )
            }

            override fun onVerify(realName: String?, identityCode: String?) {
                if (inputInvalid(realName, identityCode)) return

                // After a successful verification with a held ticket, a second tap submits again
                // without repeating verification.
                if (ticket != "" && isVerified) {
                    modifyRealName()
                    return
                }

                val mobile = if (!TextUtils.isEmpty(entity.account.mobile)) {
                    entity.account.mobile!!
                } else {
                    ""
                }

                // An email only counts as a verification target when the account marks it
                // verified.
                val email = if (!entity.account.email.isNullOrEmpty() && entity.account.isEmailVerify) {
                    entity.account.email!!
                } else {
                    ""
                }

                // With no contact to verify against, the change is submitted directly;
                // modifyRealName then requests a ticket itself.
                if (mobile == "" && email == "") {
                    modifyRealName()
                    return
                }

                // Built with the current ticket, which may still be empty; startVerify writes a
                // fresh ticket into it when it fetches one.
                currentConfig = verifyConfig(mobile, email, entity)
                startVerify(sdkActivity, entity, currentConfig)
            }

        })
    }

    /**
     * Returns true after showing a toast for the first rule broken. A null name or ID number also
     * returns true, but with no toast. Example: a 16-character ID fails on length, while an
     * 18-character ID ending in "X" passes.
     */
    private fun inputInvalid(realName: String?, identityCode: String?): Boolean {
        realName?.let { _realName ->
            identityCode?.let { _identityCode ->

                if (_realName.isEmpty()) {
                    ToastUtils.show(MDKTools.getString("name_empty"))
                    return true
                }

                if (_identityCode.isEmpty()) {
                    ToastUtils.show(MDKTools.getString("realname_empty"))
                    return true
                }

                if (_realName.length < 2) {
                    ToastUtils.show(MDKTools.getString("invaild_name"))
                    return true
                }

                if (_identityCode.length == 18 || _identityCode.length == 15) {
                    if (!isValidXNumber(_identityCode)) {
                        ToastUtils.show(MDKTools.getString("invaild_realname"))
                        return true
                    }
                } else {
                    ToastUtils.show(MDKTools.getString("invaild_realname"))
                    return true
                }

                return false
            }
        }
        return true
    }

    // An "x" is only accepted as the single, last character of the number.
    private fun isValidXNumber(number: String): Boolean {
        // Example: "11010519491231002X" passes, but "1101X5194912310021" fails because its x is
        // not last.
        if (!number.lowercase().contains("x")) return true
        return number.lowercase().endsWith("x") &&
                number.lowercase().indexOf("x") == number.length - 1
    }

    /**
     * Re-reads both fields from the layout because this is also called from onActivityResult,
     * where the typed values are not passed in.
     */
    private fun modifyRealName() {
        val realName = modifyRealNameLayout.realName()
        val identityCode = modifyRealNameLayout.identityCode()
        if (inputInvalid(realName, identityCode)) return
        // With no ticket yet, the request waits for requestTicket's callback, which stores the
        // ticket before submitting.
        if (TextUtils.isEmpty(ticket)) {
            ModifyRealNameService.requestTicket(entity.account.uid, entity.account.token) {
                ticket = it
                modifyRealRequest(realName, identityCode)
            }
        } else {
            modifyRealRequest(realName, identityCode)
        }
    }

    private fun modifyRealRequest(realName: String, identityCode: String) {
        MDKInternalTracker.traceRealName(2, 16)
        ModifyRealNameService.modifyRealName(ticket, realName, identityCode, object :
                ModifyRealNameService.ModifyRealNameCallback {
            override fun onSuccess(entity: ModifyRealNameEntity?) {
                MDKInternalTracker.traceRealName(2, 17)
                // Copies the server's operation, name and ID into the shared entity, which then
                // decides between the real-person flow and finishing login.
                this@ModifyRealNameActivity.entity.updateRealPeopleInfo(entity?.operation, entity?.realName, entity?.identityCode)
                if (this@ModifyRealNameActivity.entity.needRealPerson()) {
                    RealPersonManager.open(this@ModifyRealNameActivity.entity)
                } else {
                    LoginManager.getInstance().loginResult(this@ModifyRealNameActivity.entity.account.uid,
                            this@ModifyRealNameActivity.entity.account.token, false)
                    mSdkActivity.onCodeBackPressed()
                }
            }

            override fun onTicketExpired() {
                MDKInternalTracker.traceRealName(2, 18)
                ticketExpired()
                // The cleared ticket makes the next step fetch a new one. It restarts verification
                // if a config was built; otherwise it resubmits.
                if (::currentConfig.isInitialized) {
                    startVerify(sdkActivity, entity, currentConfig)
                } else {
                    modifyRealName()
                }
            }

            // Failure is only traced, so the user stays on this screen and can try again.
            override fun onFailed() {
                MDKInternalTracker.traceRealName(2, 18)
            }
        })
    }

    private fun startVerify(activity: SdkActivity, entity: PhoneLoginEntity, config: VerifyConfig) {
        // A fresh ticket is stored both here and in config, since the config may have been built
        // while the ticket was still empty.
        if (ticket == "") {
            ModifyRealNameService.requestTicket(
                    entity.account.uid,
                    entity.account.token
            ) {
                ticket = it
                config.ticket = it
                ModifyVerifyActivity.navigate(mSdkActivity, config)
            }
        } else {
            ModifyVerifyActivity.navigate(mSdkActivity, config)
        }
    }

    private fun ticketExpired() {
        ticket = ""
    }

    private fun verifyConfig(mobile: String, email: String, entity: PhoneLoginEntity): VerifyConfig {
        return VerifyConfig(
                mobile,
                email,
                ticket,
                entity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results with any other request code, and unlisted result codes, are ignored.
        if (requestCode == 666) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // Verification succeeded, so the change is submitted, reusing the held ticket.
                    isVerified = true
                    modifyRealName()
                }

                Activity.RESULT_CANCELED -> {
                    // Cancelling drops the ticket, so the next verify tap starts over with a new
                    // ticket.
                    isVerified = false
                    ticketExpired()
                }

                // Shows the returned message if there is one, then clears state and reopens
                // verification with a freshly requested ticket.
                ModifyVerifyActivity.RESULT_VERIFY_OTHER_INVALID -> {
                    val msg = data?.getStringExtra("verify_other_msg")
                    if (!TextUtils.isEmpty(msg)) ToastUtils.show(msg)
                    isVerified = false
                    ticketExpired()
                    startVerify(sdkActivity, entity, currentConfig)
                }
                else -> {
                }
            }
        }
    }

    companion object {
        /**
         * Starts SdkActivity with the "model" extra naming this class and the account under
         * "entity". CLEAR_TOP and NEW_TASK are set because it starts from MDKConfig's activity.
         */
        fun navigate(entity: PhoneLoginEntity) {
            val intent = Intent(MDKConfig.getInstance().activity, SdkActivity::class.java)
            intent.putExtra("model", ModifyRealNameActivity::class.java.name)
            intent.putExtra("entity", entity)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            MDKConfig.getInstance().activity.startActivity(intent)
        }
    }
}
