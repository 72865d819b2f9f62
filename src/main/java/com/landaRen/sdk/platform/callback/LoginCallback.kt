package com.landaRen.sdk.platform.callback

/** The result of a login flow, for the game. */
interface LoginCallback {
    fun onSuccess(uid: String?, token: String?, isGuest: Boolean, isNewAccount: Boolean, verifyAccount: Boolean)

    fun onFailed(code: Int, msg: String?)

    fun onCancel()
}
