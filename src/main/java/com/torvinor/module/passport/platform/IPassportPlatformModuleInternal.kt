package com.torvinor.module.passport.platform

import android.app.Activity
import android.content.Intent
import com.landaren.combo.interf.IPassportPlatformModule
import com.landaren.platform.account.sdk.bean.Account
import com.landaren.platform.account.sdk.callback.ICheckRealNameCallback
import com.landaren.platform.account.sdk.callback.IExchangeTokenCallback
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.callback.ILoginFindPasswordCallback
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.login.realperson.IPorteRealPersonCallback
import com.landaren.platform.account.sdk.login.realperson.RealPersonType
import com.landaren.platform.account.sdk.ui.IPorteRealNameEventListener
import com.landaren.platform.account.sdk.usercenter.IUserCenterCallback

/**
 * What the account SDK asks of the combo "passport" module (loaded by name through
 * ModulesManager); the passport module itself is a plug-in this app does not hold.
 */
interface IPassportPlatformModuleInternal : IPassportPlatformModule {

    /** The passport's logged-in account, null when none. */
    val currentAccount: Account?

    /** Hands a login page's activity result on to the passport's TapTap login. */
    fun taptapOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    /** Whether result code of the companion app's auth answer means the player agreed. */
    fun isAuthConfirmed(code: String?): Boolean

    fun loginByAuthTicket(activity: Activity?, ticket: String?, nickName: String?, callback: ILoginCallback)

    /** Signs a login the passport keeps (its uid) in again. */
    fun login(activity: Activity?, uid: String?, callback: ILoginCallback)

    /** Opens the companion app's auth page; a failure code, or null when it opened. */
    fun openMYSAuth(
        activity: Activity,
        authKey: String?,
        packageName: String,
        signature: String,
        companionPackage: String,
        companionMinVersion: Int
    ): Int?

    fun loginFindPassword(activity: Activity?, callback: ILoginFindPasswordCallback)

    fun realPerson(activity: Activity?, type: RealPersonType, callback: IPorteRealPersonCallback)

    fun exchangeToken(targetType: Int, mid: String, token: String?, sourceType: Int, callback: IExchangeTokenCallback)

    fun openUserCenter(activity: Activity?, callback: IUserCenterCallback, appId: String)

    fun refreshLToken(callback: IExchangeTokenCallback?)

    fun refreshCookieToken(callback: IExchangeTokenCallback?)

    /** Takes over a login the account SDK had saved. */
    fun importAccount(uid: String?, token: String?, loginAccount: String?)

    /** The SDK's real-name page, for the passport to open when its checks need one. */
    fun registerRealNameView(view: (Activity, LoginType?, IPorteRealNameEventListener) -> Unit)

    /** The passport's real-name check before a pay. */
    fun checkRealName(activity: Activity?, callback: ICheckRealNameCallback)
}
