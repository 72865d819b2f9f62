/*
 * Passport platform contract with enablement and version queries and QR code recognition. It also
 * runs a token-keyed QR login flow of status fetch, cancel and confirm.
 */
package com.landaren.combo.interf

import android.app.Activity
import com.landaren.platform.account.sdk.callback.IFetchQRStatusCallback
import com.landaren.platform.account.sdk.callback.IQRLoginCallback

interface IPassportPlatformModule : IComboModuleInterfaceRoot, IGameLifecycle {

    fun isEnabled(): Boolean

    fun passportAppId(): String

    fun isNewQRCode(url: String): Boolean

    fun getPortePlatformVersion(): String

    fun fetchQRStatus(token: String,callback: IFetchQRStatusCallback?)

    fun cancelQRLogin(token: String)

    /**
     * Confirm needs an Activity, while multi_token and the callback may be null.
     */
    fun confirmQRLogin(
        activity: Activity,
        token: String,
        multi_token: String?,
        callback: IQRLoginCallback?
    )
}
