package com.landaRen.sdk.platform.callback

/** The result of binding a guest to a phone: the message, and the new uid and token. */
interface BindCallback {
    fun onSuccess(result: String?, uid: String?, token: String?)

    fun onFailed(message: String?)
}
