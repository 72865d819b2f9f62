// Stand-in for the API of the passport plug-in (the combo "passport" module, an outside sign-in SDK this app does not hold): the answer of its real-name check before a pay.
package com.landaren.platform.account.sdk.callback

interface ICheckRealNameCallback {
    fun onStart()
    fun onSuccess()
    fun onError(code: Int, msg: String)
    fun onCancel()
    fun onFailed(code: Int, msg: String)
}
