/*
 * Handles a press of the guest phone-bind button. Unless m__m redirects index 0, it reads phone
 * and captcha from the JSON payload and calls login on the UI event's NewGuestBindPhonePresenter.
 * The callback argument is not used on this local path.
 */
package com.landaRen.sdk.platform.module.bind

import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

class GuestBindPhoneBindButtonElement(private val uiEvent: BaseActivityComboUIEvent<*>) : Function2<JSONObject, INormalCallback?, Unit> {

    override fun invoke(jsonObject: JSONObject, callback: INormalCallback?): Unit {
        m__m?.let { notNullRuntimeDirector ->
            if (notNullRuntimeDirector.isRedirect(0)) {
                notNullRuntimeDirector.invocationDispatch(0, this, arrayOf<Any?>(jsonObject, callback))
                return
            }
        }

        // Missing keys give empty strings from optString, so login can be called with empty
        // values.
        val phone = jsonObject.optString("phone")
        val captcha = jsonObject.optString("captcha")

        // 执行登录操作
        val presenter = uiEvent.getLifecyclePresenter() as NewGuestBindPhonePresenter
        presenter.login(phone, captcha)
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
