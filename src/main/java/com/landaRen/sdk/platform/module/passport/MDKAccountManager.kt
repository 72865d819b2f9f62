package com.landaRen.sdk.platform.module.passport

import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.callback.CheckUserStateCallback
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.support.utils.PreferenceTools
import org.json.JSONObject

/**
 * The logged-in account and the saved accounts of the device, for the SDK's flows. The login
 * status flag ("login_status", also written by MDKConfig) says whether the next login may be an
 * automatic one.
 */
object MDKAccountManager {
    private const val LOGIN_STATUS = "login_status"

    @JvmStatic
    fun getCurrentAccount(): Account? = MDKConfig.getInstance().currentAccount

    @JvmStatic
    fun setLoginStatus(status: Boolean) {
        MDKConfig.getInstance().activity?.let { PreferenceTools.saveBoolean(it, LOGIN_STATUS, status) }
    }

    @JvmStatic
    fun getLoginStatus(): Boolean =
        MDKConfig.getInstance().activity?.let { PreferenceTools.getBoolean(it, LOGIN_STATUS) } ?: false

    /**
     * The latest saved login. TapTap accounts count whatever withTapTap says: the saved list reads
     * its accounts with false and logs a TapTap one in with the device's TapTap token (SelectUiPresenter).
     */
    @JvmStatic
    fun getFirstAccount(withTapTap: Boolean): Account? =
        DBManager.getInstance().getAllByLoginTime(true).firstOrNull()

    @JvmStatic
    fun getAllByLoginTime(withTapTap: Boolean): MutableList<Account> =
        DBManager.getInstance().getAllByLoginTime(true)

    @JvmStatic
    fun deleteAccount(account: Account) {
        DBManager.getInstance().deleteById(account.id)
    }

    /** The current account's email, phone, id card and email-verified state as JSON. */
    @JvmStatic
    fun checkUserState(): String {
        val account = getCurrentAccount() ?: return ""
        return JSONObject().apply {
            put("email", account.email ?: "")
            put("mobile", account.mobile ?: "")
            put("identity_card", account.identityCard ?: "")
            put("email_verify", account.emailVerify ?: "")
        }.toString()
    }

    /**
     * Asks the passport for the current account's state (its token login), keeps the answer on the
     * account and reports it; the account as it was when the passport gives no answer.
     */
    @JvmStatic
    fun checkUserState(callback: CheckUserStateCallback) {
        val account = getCurrentAccount() ?: return callback.onResult(null, null, null, null)
        fun report() = callback.onResult(account.email, account.mobile, account.identityCard, account.emailVerify)
        AccountService.autoLogin(hashMapOf("uid" to account.uid, "token" to account.token)).subscribe({ entity ->
            entity.toAccount().let {
                account.email = it.email
                account.mobile = it.mobile
                account.identityCard = it.identityCard
                account.isRealName = it.isRealName
                account.emailVerify = it.emailVerify
            }
            report()
        }, { report() })
    }

    /**
     * With the passport open, the passport keeps the logins: each saved one is handed to it and
     * leaves the SDK's own list.
     */
    @JvmStatic
    fun accountListTransfer() {
        val passport = MDKInternal.passportPlatform() ?: return
        for (account in getAllByLoginTime(true)) {
            passport.importAccount(account.uid, account.token, account.loginAccount)
            deleteAccount(account)
        }
    }
}
