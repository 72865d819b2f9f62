/*
 * Collects a new real name and identity number for an account, may require a second verification
 * step first, then submits the change and returns the stored values to the caller. The ticket and
 * the verified flag live in the companion, so every instance shares them and they outlast this
 * screen. A verify tap checks the input. It submits at once when a ticket is held and verification
 * is done, or when the account has neither a mobile nor a verified email. Otherwise it opens
 * ModifyVerifyActivity, whose result in onActivityResult either submits or clears the ticket and
 * retries or stops.
 */
package com.landaRen.sdk.platform.module.shiren.modify

import android.app.Activity
import android.content.Intent
import android.text.TextUtils

import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.ModifyRealNameEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameService
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaren.combo.support.ToastUtils

class ModifyRealPeopleActivity constructor(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {

    private val entity: PhoneLoginEntity
    private val modifyRealNameLayout: ModifyRealPeopleLayout
    /**
     * Only assigned in onVerify when a mobile or verified email exists; the 101 result reads it,
     * so that path assumes that branch ran first. onTicketExpired checks it before use.
     */
    private lateinit var currentConfig: ModifyVerifyActivity.VerifyConfig

    companion object {
        const val REQUSET_CODE = 678
        const val RESULT_OK = 100
        const val RESULT_FAILED = 101

        /**
         * Companion-level, so one value is shared by all instances; empty means none is held, and
         * startVerify and modifyRealName then request one before going on.
         */
        var ticket: String = ""
        /**
         * Set true only when ModifyVerifyActivity returns Activity.RESULT_OK; cancel, a
         * verification failure and a ticket expiry with no config reset it.
         */
        var isVerified = false

        /**
         * The intent targets SdkActivity and carries this class name under "model" plus the
         * entity, so the caller gets the result under REQUSET_CODE.
         */
        fun navigate(activity: Activity, entity: PhoneLoginEntity) {
            val intent = Intent(activity, SdkActivity::class.java)
            intent.putExtra("model", "com.landaRen.sdk.platform.module.shiren.modify.ModifyRealPeopleActivity")
            intent.putExtra("entity", entity)
            activity.startActivityForResult(intent, REQUSET_CODE)
        }
    }

    init {
        // Requires the "entity" extra put by navigate; without it the cast of null to the non-null
        // type throws.
        this.entity = intent.extras?.getSerializable("entity") as PhoneLoginEntity
        modifyRealNameLayout = ModifyRealPeopleLayout(sdkActivity)
        sdkActivity.setContentView(modifyRealNameLayout)
        ModifyRealNameService.setTraceType(3)
        MDKInternalTracker.traceRealName(3, 1)
        modifyRealNameLayout.setActionListener(
                object : ModifyRealPeopleLayout.ActionListener {
                    override fun onBack() {
                        sdkActivity.finish()
                    }

                    override fun onClose() {
                        WebManager.getInstance().load(MdkDomain.webRealNameQuestion, null, null, 1, "", false)
                    }

                    override fun onVerify(realName: String?, identityCode: String?) {
                        if (inputInvalid(realName, identityCode)) {
                            return
                        }
                        // Either missing piece forces the contact check again, so a held ticket
                        // alone does not skip verification.
                        if (ticket == "" || !isVerified) {
                            var mobile = ""
                            val email: String

                            //当手机号不为空时初始化为手机号
                            if (!TextUtils.isEmpty(entity.account.mobile)) {
                                mobile = entity.account.mobile ?: ""
                            }

                            //当邮箱不为空且已验证时使用邮箱
                            email = if ((!TextUtils.isEmpty(entity.account.email) && entity.account.isEmailVerify)) {
                                entity.account.email ?: ""
                            } else {
                                ""
                            }

                            // With no mobile and no verified email there is nothing to verify
                            // against, so the change is submitted directly and currentConfig stays
                            // unset.
                            if (mobile == "" && email == "") {
                                modifyRealName()
                            } else {
                                currentConfig = verifyConfig(mobile, email, entity)
                                startVerify(sdkActivity, entity,
                                        currentConfig)
                            }
                        } else {
                            modifyRealName()
                        }

                    }
                }
        )
    }

    private fun inputInvalid(realName: String?, identityCode: String?): Boolean {
        if (realName == null || identityCode == null) {
            return true
        }

        if (realName.isEmpty()) {
            ToastUtils.show(MDKTools.getString("name_empty"))
            return true
        }

        if (identityCode.isEmpty()) {
            ToastUtils.show(MDKTools.getString("realname_empty"))
            return true
        }

        if (realName.length < 2) {
            ToastUtils.show(MDKTools.getString("invaild_name"))
            return true
        }

        // && binds tighter than ||, so this rejects a length other than 15 or 18, or any misplaced
        // x; a 16-character code fails here.
        if (identityCode.length != 18 && identityCode.length != 15 ||
                (!isValidXNumber(identityCode))) {
            ToastUtils.show(MDKTools.getString("invaild_realname"))
            return true
        }
        return false
    }

    // 若含有 x，则只能出现一次且位于末尾
    private fun isValidXNumber(str: String): Boolean {
        // Example: "x1x" ends with x, but its first x is at index 0, not 2, so it is rejected;
        // "12345X" passes because lowercasing makes X count too.
        return !(str.lowercase().contains("x") &&
                (!str.lowercase().endsWith("x") ||
                        str.lowercase().indexOf("x") != str.length - 1))
    }

    private fun modifyRealName() {
        // Input is read again from the layout because this is also reached from onActivityResult,
        // which has no arguments to pass.
        val realName = modifyRealNameLayout.realName()
        val identityCode = modifyRealNameLayout.identityCode()
        if (inputInvalid(realName, identityCode)) {
            return
        }

        // A ticket may already exist from startVerify; only when it is empty is a new one
        // requested, and the submit then waits for that callback.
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
        MDKInternalTracker.traceRealName(3, 16)
        ModifyRealNameService.modifyRealName(ticket, realName, identityCode,
                object : ModifyRealNameService.ModifyRealNameCallback {
                    override fun onSuccess(modifyRealNameEntity: ModifyRealNameEntity?) {
                        MDKInternalTracker.traceRealName(3, 17)
                        // The account entity is updated before the result is returned, so later
                        // use of the same entity sees the new name and number.
                        entity.updateRealPeopleInfo(modifyRealNameEntity?.operation,
                                modifyRealNameEntity?.realName, modifyRealNameEntity?.identityCode)
                        val intent = Intent()
                        intent.putExtra("user_name", modifyRealNameEntity?.realName)
                        intent.putExtra("user_id", modifyRealNameEntity?.identityCode)
                        sdkActivity.setResult(RESULT_OK, intent)
                        sdkActivity.finish()
                    }

                    override fun onTicketExpired() {
                        //票据过期时置空票据并重新调起二次验证页
                        MDKInternalTracker.traceRealName(3, 18)
                        // Clearing first makes startVerify request a fresh ticket instead of
                        // reusing the expired one.
                        ticketExpired()
                        if (::currentConfig.isInitialized) {
                            startVerify(sdkActivity, entity,
                                    currentConfig)
                        } else {
                            // With no config the next verify tap goes through the contact check
                            // again; with no contacts it submits and fetches a new ticket.
                            isVerified = false
                        }
                    }

                    // Only traced; the ticket and verified flag are left as they were, so a later
                    // tap retries with the same ticket.
                    override fun onFailed() {
                        MDKInternalTracker.traceRealName(3, 18)
                    }
                })
    }

    private fun startVerify(activity: SdkActivity, entity: PhoneLoginEntity,
                            activityData: ModifyVerifyActivity.VerifyConfig) {
        // The config was built with the ticket held at that time; when none was held, the fetched
        // ticket is written into it before navigating.
        if (ticket == "") {
            ModifyRealNameService.requestTicket(entity.account.uid, entity.account.token) {
                ticket = it
                activityData.ticket = it
                ModifyVerifyActivity.navigate(mSdkActivity, activityData)
            }
        } else {
            ModifyVerifyActivity.navigate(mSdkActivity, activityData)
        }
    }

    private fun ticketExpired() {
        ticket = ""
    }

    private fun verifyConfig(mobile: String, email: String, entity: PhoneLoginEntity): ModifyVerifyActivity.VerifyConfig {
        // Captures ticket by value now, so an empty ticket here is filled later by startVerify.
        return ModifyVerifyActivity.VerifyConfig(mobile, email, ticket, entity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            ModifyVerifyActivity.REQUEST_CODE -> {
                when (resultCode) {
                    // Activity.RESULT_OK is qualified, so this is the platform value, not the
                    // companion's 100.
                    Activity.RESULT_OK -> {
                        isVerified = true
                        modifyRealName()
                    }
                    ModifyVerifyActivity.RESULT_VERIFY_OTHER_INVALID -> {
                        //二次验证失败，显示错误信息并重新调起二次验证
                        val message = data?.getStringExtra("verify_other_msg")
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtils.show(message)
                        }
                        isVerified = false
                        ticketExpired()
                        // The ticket was just cleared, so startVerify fetches a new one before
                        // reopening verification.
                        startVerify(sdkActivity, entity, currentConfig)
                    }
                    // Cancelling resets both, so the next verify tap starts the whole check again.
                    Activity.RESULT_CANCELED -> {
                        isVerified = false
                        ticketExpired()
                    }
                }
            }

        }

    }

}
