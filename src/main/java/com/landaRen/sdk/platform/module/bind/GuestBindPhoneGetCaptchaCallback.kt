/*
 * Receives the outcome of a guest captcha request. On success it forwards the presenter's integer
 * as a string to the wrapped INormalCallback, relabels the Login.PhoneBind get-captcha button and
 * pushes only that element to updateUI. Failure does nothing locally. Success checks m__m redirect
 * index 0 and failure checks index 1.
 */
package com.landaRen.sdk.platform.module.bind

import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.ComboElement
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

class GuestBindPhoneGetCaptchaCallback(private val normalCallback: INormalCallback?) : NewGuestBindPhonePresenter.IGetCaptchaCallback {

    override fun onSuccess(i: Int) {
        m__m?.let { notNullRuntimeDirector ->
            if (notNullRuntimeDirector.isRedirect(0)) {
                notNullRuntimeDirector.invocationDispatch(0, this, arrayOf<Any?>(i))
                return
            }
        }
        // The integer is passed on as its decimal text, so 60 becomes "60". Nothing is sent when
        // normalCallback is null.
        normalCallback?.onSuccess("${i}")

        // The lookup uses the Login.PhoneBind screen key. That key differs from the
        // Login.SafePhone key used by the safe-phone callback, so each flow relabels its own
        // button.
        val event = ReplaceableUIManager.getInterfaceEvent("Login.PhoneBind")
        val getCaptchaButton = event.elementsManager().getElement("Login.PhoneBind.GetCaptchaButton")
        getCaptchaButton.text = MDKTools.getString("input_re_get_code")

        val elements = ArrayList<ComboElement>()
        elements.add(getCaptchaButton)
        // Only the relabelled button is passed for the UI update.
        event.updateUI(elements)
    }

    /**
     * Apart from the redirect check, a failure leaves normalCallback and the button unchanged.
     */
    override fun onFailed() {
        m__m?.let { notNullRuntimeDirector ->
            if (notNullRuntimeDirector.isRedirect(1)) {
                notNullRuntimeDirector.invocationDispatch(1, this, EmptyArgs.EMPTY)
                return
            }
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
