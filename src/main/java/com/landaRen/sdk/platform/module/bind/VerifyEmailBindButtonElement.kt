/*
 * Handles the email-verify page's bind button. It reads the typed code from the element JSON and
 * passes it to the NewVerifyEmailPresenter held by the UI event given at construction. The
 * callback argument is not used on the unpatched path.
 */
package com.landaRen.sdk.platform.module.bind

import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

class VerifyEmailBindButtonElement(
    private val uiEvent: BaseActivityComboUIEvent<*>
) : Function2<JSONObject, INormalCallback?, Unit> {
    override fun invoke(jsonObject: JSONObject, normalCallback: INormalCallback?) {
        m__m?.let { rd ->
            if (rd.isRedirect(0)) {
                rd.invocationDispatch(0, this, arrayOf(jsonObject, normalCallback))
                return
            }
        }
        // optString returns an empty string when the key is absent, so verify can receive an empty
        // code.
        val captcha = jsonObject.optString("captcha")
        // The presenter is fetched on each press; if the event returns another type, this cast
        // throws ClassCastException.
        val presenter = uiEvent.getLifecyclePresenter() as NewVerifyEmailPresenter
        presenter.verify(captcha)
    }

    companion object {
        // Set by the hotfix runtime to redirect calls to patches
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
