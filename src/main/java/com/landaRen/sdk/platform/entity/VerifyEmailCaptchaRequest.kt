/*
 * Passes the ticket and type up to EmailCaptchaRequest and adds a captcha string.
 */
package com.landaRen.sdk.platform.entity

open class VerifyEmailCaptchaRequest(
    actionTicket: String,
    actionType: String,
    val captcha: String
) : EmailCaptchaRequest(
    actionTicket,
    actionType

)
