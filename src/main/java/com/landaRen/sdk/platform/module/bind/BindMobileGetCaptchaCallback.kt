/*
 * Receives the outcome of a safe-phone captcha request from the presenter. On success it notifies
 * the wrapped INormalCallback, then relabels the Login.SafePhone get-captcha button and pushes
 * only that element back to the screen. Failure changes nothing locally. Each method first checks
 * m__m for a redirect, using index 0 for success and index 1 for failure.
 */
package com.landaRen.sdk.platform.module.bind

import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.ComboElement
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

class BindMobileGetCaptchaCallback(private val normalCallback: INormalCallback?) : NewBindSafePhonePresenter.IGetCaptchaCallback {

    override fun onSuccess() {
        m__m?.let { notNullRuntimeDirector ->
            if (notNullRuntimeDirector.isRedirect(0)) {
                notNullRuntimeDirector.invocationDispatch(0, this, EmptyArgs.EMPTY)
                return
            }
        }
        // The success payload is always an empty string, and nothing is reported when
        // normalCallback is null.
        normalCallback?.onSuccess("")

        // The element is found by screen key and element key. The new label comes from the
        // input_re_get_code string through MDKTools.
        val event = ReplaceableUIManager.getInterfaceEvent("Login.SafePhone")
        val getCaptchaButton =
            event.elementsManager().getElement("Login.SafePhone.GetCaptchaButton")
        getCaptchaButton.text = MDKTools.getString("input_re_get_code")

        val elements = ArrayList<ComboElement>()
        elements.add(getCaptchaButton)
        // Only the changed button is handed to updateUI, not the whole element set.
        event.updateUI(elements)
    }

    /**
     * Apart from the redirect check, a failure leaves both normalCallback and the button
     * untouched.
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
