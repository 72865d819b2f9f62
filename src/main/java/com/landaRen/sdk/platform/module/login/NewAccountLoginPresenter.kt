/*
 * Handles the account login page's actions. Password, TapTap and companion-app ticket logins each
 * send one passport request, and the resulting PhoneLoginEntity goes to LoginSucceedHandler.handle
 * with type 2, 4 or 1. Password and ticket logins first need the agreement box. If it is clear,
 * the default agreement alert gets a callback that ticks the box and calls the same method again
 * with true. Every subscription joins compositeSubscription.
 */
package com.landaRen.sdk.platform.module.login

import android.text.TextUtils
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.AgreeAlertManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.auth.AuthLoginManager
import com.landaRen.sdk.platform.module.login.third.TapTapManager
import com.landaRen.support.utils.RSAUtils
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.torvinor.module.platform.http.ProgressSubscriber
import org.json.JSONObject

/**
 * The account (password) login page: the player's account and password go to the passport's
 * login; the answer decides the rest (LoginSucceedHandler). The TapTap and companion-app logins
 * start from here too.
 */
open class NewAccountLoginPresenter(currentInterfaceId: String) : BaseInterfacePresenter(currentInterfaceId) {

    /** Ticks (or clears) the agreement box and redraws it. */
    fun updateCheck(checked: Boolean) {
        // The box is found by interface id plus row name, so a subclass page such as
        // "Login.PhoneLogin" must also name its box UserAgreementCheckBox.
        val event = ReplaceableUIManager.getInterfaceEvent(currentInterfaceId)
        val box = event.elementsManager().getElement("$currentInterfaceId.UserAgreementCheckBox")
        box.isChecked = checked
        event.updateUI(listOf(box))
    }

    /** data: {"account": ..., "password": ...}; the agreement must be accepted first. */
    fun login(data: JSONObject, isChecked: Boolean) {
        if (!isChecked) {
            // This call sends nothing itself. The alert's callback ticks the box and retries with
            // isChecked true.
            AgreeAlertManager.showDefaultAgreeAlert {
                updateCheck(true)
                login(data, true)
            }
            return
        }
        // optString turns a missing key into an empty string. The account is trimmed but the
        // password is not, so {"account":" a1 ","password":" "} sends "a1" with a one-space
        // password.
        val account = data.optString("account").trim()
        val password = data.optString("password")
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ReplaceableUIManager.showToast(MDKTools.getString("input_account_password"))
            return
        }
        val params: MutableMap<String, Any?> = HashMap()
        params["account"] = account
        // Only the RSA-encrypted form of the password under MDKConfig.PUBLIC_KEY is sent, with
        // is_crypto set alongside it.
        params["password"] = RSAUtils.encryptByPublicKey(password, MDKConfig.PUBLIC_KEY)
        params["is_crypto"] = true
        compositeSubscription.add(
            AccountService.login(null, HttpCompleteUtils.completeNotSign(params))
                .subscribe(object : ProgressSubscriber<PhoneLoginEntity>() {
                    override fun getNoticeText(): String = MDKTools.getString("login_loading")

                    override fun call(entity: PhoneLoginEntity) {
                        // Type 2 marks an account login, and the trimmed account is kept as what
                        // the player typed.
                        LoginSucceedHandler.handle(entity, account, 2)
                    }
                })
        )
    }

    /**
     * Unlike the other two logins, this one does not check the agreement box.
     * NewPhoneLoginPresenter overrides it to route the answer through its page.
     */
    open fun tapTapLogin() {
        TapTapManager.instance.login(MDKConfig.getInstance().activity) { type, response ->
            val token = response?.token
            // Any other type, or a response without a token, ends here with no request and no
            // message.
            if (type == TapTapManager.TYPE_SUCCESS && token != null) {
                compositeSubscription.add(
                    TapTapManager.instance.compileTaptapModel(token.mac_key, token.kid, false)
                        .subscribe(object : ProgressSubscriber<PhoneLoginEntity>() {
                            override fun call(entity: PhoneLoginEntity) {
                                // Type 4 makes LoginSucceedHandler.save use saveTapTapAccount.
                                // Nothing was typed, so null is passed.
                                LoginSucceedHandler.handle(entity, null, 4)
                            }
                        })
                )
            }
        }
    }

    /** The companion app's auth: its ticket signs the player in. */
    fun authLogin(checked: Boolean) {
        if (!checked) {
            AgreeAlertManager.showDefaultAgreeAlert {
                updateCheck(true)
                authLogin(true)
            }
            return
        }
        AuthLoginManager.openMYSAuth(MDKConfig.getInstance().activity, "login") { ticket, _ ->
            val params: MutableMap<String, Any?> = HashMap()
            params["ticket"] = ticket
            compositeSubscription.add(
                AccountService.loginByAuthTicket(HttpCompleteUtils.completeNotSign(params))
                    .subscribe(object : ProgressSubscriber<PhoneLoginEntity>() {
                        override fun call(entity: PhoneLoginEntity) {
                            // Ticket logins are recorded as type 1, the same as phone logins, with
                            // no typed account.
                            LoginSucceedHandler.handle(entity, null, 1)
                        }
                    })
            )
        }
    }
}
