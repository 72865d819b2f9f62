// Stand-in for the passport (sign-in) SDK's answer to a scanned login QR code; the SDK itself is outside code.
package com.landaren.platform.account.sdk.login.qr

class ScanQRLoginEntity(
    @JvmField var appName: String = "",
    @JvmField var riskNote: String? = null
)
