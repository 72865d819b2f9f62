/*
 * Reports only whether a real-name step succeeded or failed, without details.
 */
package com.landaRen.sdk.platform.callback

interface RealNameCallback {
    fun onSuccess()

    fun onFailed()
}
