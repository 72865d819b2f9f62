// Stand-in for the passport (sign-in) SDK's QR-login manager; the SDK itself is outside code. It
// keeps the scan URL the caller registers, which the SDK's status fetch would post to.
package com.landaren.platform.account.sdk.login.qr

object PorteQRLoginManager {

    var pandaQRUrl: String = ""
        private set

    fun initPandaQRUrl(url: String) {
        pandaQRUrl = url
    }
}
