/*
 * Reports a finished email check as success or failure, or that it was closed.
 */
package com.landaRen.sdk.platform.callback

interface VerifyEmailCallback {
    fun onSuccess()

    fun onFailed()

    fun verifyEmailClose()
}
