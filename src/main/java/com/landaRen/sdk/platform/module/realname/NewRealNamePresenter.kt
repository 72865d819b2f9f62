/*
 * Checks that a name and an ID number were entered, signs them together with the target account's
 * uid and token, and posts them to bindRealName. On success it updates the local account if that
 * account is the one bound, closes the page, and then runs a follow-up chosen by the caller. For
 * verify, the follow-up tells RealNameManager of success and, on a login's check, finishes that
 * login. For passportVerify, the follow-up does nothing.
 */
package com.landaRen.sdk.platform.module.realname

import android.text.TextUtils
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.platform.account.sdk.ui.IPorteRealNameEventListener
import com.torvinor.module.platform.http.ProgressSubscriber

/**
 * The real-name page ("Login.RealName"): the player's name and ID card number are bound to the
 * account by the passport. After a login's check, the login then completes.
 */
class NewRealNamePresenter(
    currentInterfaceId: String,
    private val isLoginCallback: Boolean,
    private val backModel: String?
) : BaseInterfacePresenter(currentInterfaceId) {

    /** uid and token name the account; null means the current one. */
    fun verify(name: String, identity: String, uid: String?, token: String?) {
        // This block runs only after the bind succeeds and the page has closed. For example,
        // verify(n, id, null, null) finishes the current account's login.
        send(name, identity, uid, token) {
            RealNameManager.getInstance().callback(true)
            val account = MDKAccountManager.getCurrentAccount()
            val loginUid = uid ?: account?.uid
            val loginToken = token ?: account?.token
            // With no uid or token from either source, the login is not continued, although
            // RealNameManager has already been told of success.
            if (isLoginCallback && loginUid != null && loginToken != null) {
                LoginManager.getInstance().loginResult(loginUid, loginToken, false)
            }
        }
    }

    /** The passport's own check asked for the page; it hears only of a cancel. */
    fun passportVerify(name: String, identity: String, listener: IPorteRealNameEventListener) {
        send(name, identity, null, null) {}
    }

    private fun send(name: String, identity: String, uid: String?, token: String?, done: () -> Unit) {
        // If either field is empty, a toast is shown, no request is sent, and done never runs.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(identity)) {
            ReplaceableUIManager.showToast(MDKTools.getString("realname_notice"))
            return
        }
        val account = MDKAccountManager.getCurrentAccount()
        // owner is the current account only when no uid is given or the uids match. For any other
        // uid, no local fields change.
        val owner = if (uid == null || account?.uid == uid) account else null
        val params: MutableMap<String, Any?> = HashMap()
        // uid and token fall back separately, so a given uid with a null token is sent with the
        // current account's token.
        params["uid"] = uid ?: account?.uid
        params["token"] = token ?: account?.token
        params["realname"] = name
        params["identity_card"] = identity
        compositeSubscription.add(
            AccountService.bindRealName(HttpCompleteUtils.completeSign(params))
                .subscribe(object : ProgressSubscriber<Any?>() {
                    // The result body is not read; success alone sets the owner's fields.
                    override fun call(result: Any?) {
                        owner?.realName = name
                        owner?.identityCard = identity
                        owner?.isRealName = true
                        ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                        done()
                    }
                })
        )
    }
}
