/*
 * Handles a press of the safe-phone bind button. Unless m__m redirects dispatch index 0, it reads
 * phone and captcha from the JSON payload. It then passes them, with the uid fixed at
 * construction, to the presenter that the UI event returns.
 */
package com.landaRen.sdk.platform.module.bind

import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

class BindMobileBindButtonElement(private val uiEvent: BaseActivityComboUIEvent<*>, private val uid: String) : Function2<JSONObject, INormalCallback?, Unit> {

    override fun invoke(jsonObject: JSONObject, callback: INormalCallback?): Unit {
        // When m__m is set and isRedirect(0) is true, invocationDispatch receives the same
        // arguments and the body below is skipped.
        m__m?.let { notNullRuntimeDirector ->
            if (notNullRuntimeDirector.isRedirect(0)) {
                notNullRuntimeDirector.invocationDispatch(0, this, arrayOf<Any?>(jsonObject, callback))
                return
            }
        }

        // optString yields an empty string for a missing key, so bind can receive empty phone or
        // captcha values.
        val phone = jsonObject.optString("phone")
        val captcha = jsonObject.optString("captcha")

        // 执行绑定操作
        val safePhonePresenter = uiEvent.getLifecyclePresenter() as NewBindSafePhonePresenter
        safePhonePresenter.bind(phone, captcha, uid)
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
