// Stand-in for the passport (sign-in) SDK's callback of a QR-code status query; the SDK itself is outside code.
package com.landaren.platform.account.sdk.callback

import com.landaren.platform.account.sdk.login.qr.ScanQRLoginEntity

interface IFetchQRStatusCallback {
    fun onSuccess(retUrl: String, response: ScanQRLoginEntity)

    fun onFailed(errorCode: Int, msg: String)
}
