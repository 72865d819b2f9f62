package com.landaRen.sdk.platform.callback

interface BindSafePhoneCallback {
    fun onSuccess()

    fun onFailed()

    /** The email check before binding was closed. */
    fun verifyEmailClose()
}
