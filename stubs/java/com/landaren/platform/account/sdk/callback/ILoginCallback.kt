// Stand-in for the API of the passport plug-in (the combo "passport" module, an outside sign-in SDK this app does not hold); only the members the account SDK calls.
package com.landaren.platform.account.sdk.callback

import com.landaren.platform.account.sdk.bean.Account

interface ILoginCallback {
    fun onSuccess(account: Account?)
    fun onFailed(code: Int, msg: String)
    fun onCancel(code: Int)

    /** An auth (companion-app) login has ended with this account. */
    fun onAuthLoginEnd(account: Account?) {}

    /** The passport's login page was closed. */
    fun onClose(code: Int) {}
}
