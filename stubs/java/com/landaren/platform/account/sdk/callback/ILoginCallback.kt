// Stand-in for the API of the passport plug-in (the combo "passport" module, an outside sign-in SDK this app does not hold); only the members the account SDK calls.
package com.landaren.platform.account.sdk.callback

import com.landaren.platform.account.sdk.bean.Account

interface ILoginCallback {
    fun onSuccess(account: Account?)
    fun onFailed(code: Int, msg: String)
    fun onCancel(code: Int)
}
