package com.landaRen.sdk.platform.module.login

import android.text.TextUtils
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.reactive.ReactivateManager
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity
import com.landaRen.sdk.platform.module.shiren.RealPersonManager

/**
 * What a login page does with the passport's answer, as LoginManager.loginByAccount does: a
 * deactivated account is reactivated first, then a new device is verified; otherwise the account is
 * saved and made current, and the real-name checks the answer asks for run before the game hears
 * of the login.
 */
object LoginSucceedHandler {

    /**
     * type: 1 phone, 2 account, 4 TapTap; loginAccount: what the player typed; deviceGranted: the
     * new-device check has just passed.
     */
    @JvmStatic
    @JvmOverloads
    fun handle(loginEntity: PhoneLoginEntity, loginAccount: String?, type: Int, deviceGranted: Boolean = false) {
        val entity = loginEntity.account
        val account = account(loginEntity, loginAccount, type)
        if (loginEntity.isReactiveRequired) {
            // The reactivation page logs the account in again; its back leads to the login page.
            MDKConfig.getInstance().loggingAccount = account
            ReactivateManager.navigate(if (type == 2) NewAccountLoginActivity::class.java.name else NewPhoneLoginActivity::class.java.name)
            return
        }
        if (loginEntity.isDeviceGrantRequired && !deviceGranted) {
            LoginManager.getInstance().startLoginVerify(
                MDKConfig.getInstance().activity,
                entity.mobile?.takeIf { it.isNotEmpty() } ?: entity.safeMobile ?: "",
                entity.verifyType,
                !TextUtils.isEmpty(entity.mobile),
                !TextUtils.isEmpty(entity.safeMobile),
                loginEntity
            )
            return
        }
        save(account)
        when {
            loginEntity.needBindRealName() -> RealNameManager.getInstance().open(1)
            loginEntity.needModifyRealName() -> ModifyRealNameActivity.navigate(loginEntity)
            loginEntity.needRealPerson() -> RealPersonManager.open(loginEntity)
            else -> {
                LoginManager.getInstance().loginResult(entity.uid, entity.token, false)
                LoginSuccessTipsManager.getInstance().showOld()
            }
        }
    }

    /** The login answer's account, with what the player typed and the login's type. */
    fun account(loginEntity: PhoneLoginEntity, loginAccount: String?, type: Int): Account =
        loginEntity.account.toAccount().also {
            it.loginAccount = loginAccount
            it.type = type
        }

    /** The account is saved (a TapTap one in place of the earlier TapTap login) and made current, and the login pages close. */
    fun save(account: Account) {
        MDKConfig.getInstance().currentAccount = DBManager.getInstance().let { if (account.type == 4) it.saveTapTapAccount(account) else it.saveOrUpdate(account) }
        LoginManager.getInstance().closeLoginUI()
    }
}
