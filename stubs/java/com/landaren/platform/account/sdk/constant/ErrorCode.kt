// Stand-in for the passport (sign-in) SDK's error codes; the SDK itself is outside code. Only the
// network-error test that callers use is here: this stand-in SDK makes no network requests, so no
// code it gives is a network error.
package com.landaren.platform.account.sdk.constant

object ErrorCode {

    fun isNetWorkError(code: Int): Boolean = false
}
