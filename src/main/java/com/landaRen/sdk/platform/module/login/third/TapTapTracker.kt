/*
 * Sends TapTap login tracing events through MDKInternalTracker.traceLogin, each with the fixed
 * first argument 4 and its own step code. Failure events also attach fail_reason from FailReason.
 */
package com.landaRen.sdk.platform.module.login.third

import com.landaRen.sdk.platform.module.trace.MDKInternalTracker

object TapTapTracker {
    fun traceReveal() {
        MDKInternalTracker.traceLogin(4, 1)
    }

    fun traceLoginSucceed() {
        MDKInternalTracker.traceLogin(4, 6)
    }

    fun traceLoginFailed(reason: FailReason) {
        MDKInternalTracker.traceLogin(4, 7, mapOf("fail_reason" to reason.reason))
    }

    enum class FailReason(val reason: String) {
        REASON_SDK_FAIL("sdk_fail"),
        REASON_SKIP_BIND("skip_bind"),
        REASON_THIRD_FAIL("third_fail");
    }
}
