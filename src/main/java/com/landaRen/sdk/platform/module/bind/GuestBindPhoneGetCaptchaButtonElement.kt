/*
 * Handles a press of the guest get-captcha button. Unless m__m redirects index 0, it reads the
 * phone from the JSON payload and requests a captcha from the UI event's
 * NewGuestBindPhonePresenter. The result goes back to the caller through a
 * GuestBindPhoneGetCaptchaCallback.
 */
package com.landaRen.sdk.platform.module.bind

import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

class GuestBindPhoneGetCaptchaButtonElement(private val uiEvent: BaseActivityComboUIEvent<*>) : Function2<JSONObject, INormalCallback?, Unit> {

    override fun invoke(jsonObject: JSONObject, callback: INormalCallback?): Unit {
        m__m?.let { notNullRuntimeDirector ->
            if (notNullRuntimeDirector.isRedirect(0)) {
                notNullRuntimeDirector.invocationDispatch(0, this, arrayOf<Any?>(jsonObject, callback))
                return
            }
        }

        val phone = jsonObject.optString("phone")
        // 请求验证码，成功后更新按钮文字
        val presenter = uiEvent.getLifecyclePresenter() as NewGuestBindPhonePresenter
        // The possibly null caller callback is wrapped so success can be reported and the button
        // relabelled.
        presenter.getCaptcha(phone, GuestBindPhoneGetCaptchaCallback(callback))
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
