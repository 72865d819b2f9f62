package com.landaRen.sdk.platform.callback

/** The account's current email, phone, id card and email-verified state, from the server. */
interface CheckUserStateCallback {
    fun onResult(email: String?, mobile: String?, idcard: String?, emailVerify: String?)
}
