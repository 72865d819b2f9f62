/*
 * Requests and checks an SMS captcha for the real-name change flow by passing the call on to
 * ModifyRealNameService, which reports through the given VerifyCallback. Each method first checks
 * the companion RuntimeDirector m__m. When it redirects the method's id, the arguments go to
 * invocationDispatch and the local body is skipped.
 */
package com.landaRen.sdk.platform.module.realname.modify

import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * Phone verify presenter
 *
 * @see ModifyRealNameService
 */
class ModifyRealNamePhoneVerifyPresenter(currentInterfaceId: String) : BaseInterfacePresenter(currentInterfaceId) {
    /**
     * Passes all four arguments to the service unchanged, with no local check on the phone number.
     */
    fun phoneCaptcha(ticket: String, phone: String, userName: String, callback: ModifyRealNameService.VerifyCallback) {
        m__m?.let { live ->
            if (live.isRedirect(PHONE_CAPTCHA)) {
                live.invocationDispatch(
                    PHONE_CAPTCHA,
                    this@ModifyRealNamePhoneVerifyPresenter,
                    arrayOf<Any>(ticket, phone, userName, callback)
                )
                return
            }
        }
        ModifyRealNameService.phoneCaptcha(ticket, phone, userName, callback)
    }

    /**
     * Validates only that the captcha is non-empty before asking the service to verify it against
     * the ticket.
     */
    fun verifyMobileCaptcha(ticket: String, captcha: String, callback: ModifyRealNameService.VerifyCallback) {
        m__m?.let { live ->
            if (live.isRedirect(VERIFY_MOBILE_CAPTCHA)) {
                live.invocationDispatch(VERIFY_MOBILE_CAPTCHA, this@ModifyRealNamePhoneVerifyPresenter, arrayOf<Any>(
                    ticket,
                    captcha,
                    callback
                ))
                return
            }
        }
        // check captcha whether is empty or not
        if (captcha.isEmpty()) {
            ReplaceableUIManager.showToast(MDKTools.getString("captcha_empty"))
            // Returning here means the callback is never invoked for an empty captcha; the user
            // only sees the "captcha_empty" toast.
            return
        }
        ModifyRealNameService.verifyMobileCaptcha(ticket, captcha, callback)
    }

    /**
     * Both ids are checked against the same m__m field, so they must differ.
     */
    companion object {
        private const val PHONE_CAPTCHA = 1

        private const val VERIFY_MOBILE_CAPTCHA = 0
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
