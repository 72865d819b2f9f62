/*
 * Reports how a companion-app login ended through MDKKibanaReport, under the "auth_login"
 * category, as a success or failure event with the ticket and source type attached.
 */
package com.landaRen.sdk.platform.module.login.auth

import com.landaRen.sdk.platform.module.kibana.MDKKibanaReport

/** The outcome of a login through the companion app, with why it failed. */
object AuthTracker {
    /**
     * Reason values for loginFailed, though its reason parameter takes any string.
     */
    const val FAIL_REASON_NOT_INSTALL = "not_install"
    const val FAIL_REASON_PULL = "pull_failed"
    const val FAIL_REASON_CANCEL = "cancel"
    const val FAIL_REASON_TOKEN_REQUEST = "token_request"

    @JvmStatic
    fun loginSucceed(ticket: String?, sourceType: String?) {
        MDKKibanaReport.report("auth_login", "login_succeed", extra = mapOf("ticket" to ticket, "source" to sourceType))
    }

    @JvmStatic
    fun loginFailed(ticket: String?, sourceType: String?, reason: String) {
        // The reason travels as msg, and a null ticket or source is still put into extra as a null
        // value.
        MDKKibanaReport.report(
            "auth_login", "login_failed", msg = reason,
            extra = mapOf("ticket" to ticket, "source" to sourceType)
        )
    }
}
