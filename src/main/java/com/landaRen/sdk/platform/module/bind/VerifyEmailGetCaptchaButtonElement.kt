/*
 * Handles the get-code button on the email-verify page. It asks the UI event's
 * NewVerifyEmailPresenter for a code, using the uid and token fixed at construction. The element's
 * callback is wrapped in a VerifyEmailGetCaptchaCallback, so the request's outcome reaches the
 * page and relabels this button.
 */
package com.landaRen.sdk.platform.module.bind

import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

class VerifyEmailGetCaptchaButtonElement(
    private val uiEvent: BaseActivityComboUIEvent<*>,
    private val uid: String,
    private val token: String
) : Function2<JSONObject, INormalCallback?, Unit> {
    override fun invoke(jsonObject: JSONObject, callback: INormalCallback?) {
        m__m?.let { rd ->
            if (rd.isRedirect(0)) {
                rd.invocationDispatch(0, this, arrayOf(jsonObject, callback))
                return
            }
        }
        // The presenter is looked up per press rather than stored, so it follows whatever the
        // event returns at that moment; any other type makes the cast throw.
        val presenter = uiEvent.getLifecyclePresenter() as NewVerifyEmailPresenter
        // The callback may be null; the wrapper tolerates that and still updates the button text
        // on success.
        presenter.getCaptcha(uid, token, VerifyEmailGetCaptchaCallback(callback))
    }

    companion object {
        // Set by the hotfix runtime to redirect calls to patches
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
