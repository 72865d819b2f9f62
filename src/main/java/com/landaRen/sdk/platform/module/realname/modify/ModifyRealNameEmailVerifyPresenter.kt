/*
 * Requests and checks an email captcha for the real-name change flow by passing the call on to
 * ModifyRealNameService, whose VerifyCallback receives the result. Each public method first checks
 * the companion RuntimeDirector m__m. When m__m is set and reports the method's id as redirected,
 * the arguments go to invocationDispatch and the method's own body is skipped.
 */
package com.landaRen.sdk.platform.module.realname.modify

import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * Email verify presenter
 *
 * @see ModifyRealNameService
 */
class ModifyRealNameEmailVerifyPresenter(currentInterfaceId: String) : BaseInterfacePresenter(currentInterfaceId) {
    /**
     * Passes ticket, email and userName to the service unchanged, with no local validation of the
     * email address.
     */
    fun emailCaptcha(ticket: String, email: String, userName: String, callback: ModifyRealNameService.VerifyCallback) {
        m__m?.let { live ->
            if (live.isRedirect(EMAIL_CAPTCHA)) {
                live.invocationDispatch(
                    EMAIL_CAPTCHA,
                    this@ModifyRealNameEmailVerifyPresenter,
                    arrayOf<Any>(ticket, email, userName, callback)
                )
                return
            }
        }
        // request an email captcha
        ModifyRealNameService.emailCaptcha(ticket, email, userName, callback)
    }

    fun verifyEmailCaptcha(ticket: String, captcha: String, callback: ModifyRealNameService.VerifyCallback) {
        m__m?.let { live ->
            if (live.isRedirect(VERIFY_EMAIL_CAPTCHA)) {
                live.invocationDispatch(VERIFY_EMAIL_CAPTCHA, this@ModifyRealNameEmailVerifyPresenter, arrayOf<Any>(
                    ticket,
                    captcha,
                    callback
                ))
                return
            }
        }
        // An empty captcha only shows the "captcha_mail_empty" toast and returns, so the service
        // is not called and the callback is never notified.
        if (captcha.isEmpty()) {
            ReplaceableUIManager.showToast(MDKTools.getString("captcha_mail_empty"))
            return
        }
        // verify email captcha with ticket
        ModifyRealNameService.verifyEmailCaptcha(ticket, captcha, callback)
    }

    /**
     * EMAIL_CAPTCHA and VERIFY_EMAIL_CAPTCHA are both checked against the same m__m field, so
     * their ids must stay distinct.
     */
    companion object {
        private const val EMAIL_CAPTCHA = 1

        private const val VERIFY_EMAIL_CAPTCHA = 0
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
