package com.landaRen.sdk.platform.callback

/** Told when the account has been logged out (or the role switched). */
interface LogoutCallback {
    fun onSuccess()

    fun onFailed(code: Int, msg: String?)
}
