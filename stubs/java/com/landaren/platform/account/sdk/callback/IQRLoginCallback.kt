// Stand-in for the passport (sign-in) SDK's callback of a QR-code login confirmation; the SDK itself is outside code.
package com.landaren.platform.account.sdk.callback

interface IQRLoginCallback {
    fun onSuccess()

    fun onCancel(errorCode: Int)

    fun onFailed(errorCode: Int, msg: String)
}
