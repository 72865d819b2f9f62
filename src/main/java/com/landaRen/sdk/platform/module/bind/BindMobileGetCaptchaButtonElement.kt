/*
 * Handles a press of the safe-phone get-captcha button. Unless m__m redirects index 0, it reads
 * the phone from the JSON payload and asks the UI event's presenter for a captcha, using the uid
 * and token given at construction. The result reaches the caller through a
 * BindMobileGetCaptchaCallback.
 */
package com.landaRen.sdk.platform.module.bind

import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

class BindMobileGetCaptchaButtonElement(private val uiEvent: BaseActivityComboUIEvent<*>, private val uid: String, private val token: String) : Function2<JSONObject, INormalCallback?, Unit> {

    override fun invoke(jsonObject: JSONObject, callback: INormalCallback?): Unit {
        m__m?.let { notNullRuntimeDirector ->
            if (notNullRuntimeDirector.isRedirect(0)) {
                notNullRuntimeDirector.invocationDispatch(0, this, arrayOf<Any?>(jsonObject, callback))
                return
            }
        }

        val phone = jsonObject.optString("phone")
        // 请求验证码，成功后更新按钮文字
        val safePhonePresenter = uiEvent.getLifecyclePresenter() as NewBindSafePhonePresenter
        // The caller's callback, which may be null, is wrapped so the presenter's outcome reaches
        // it.
        safePhonePresenter.getCaptcha(phone, uid, token, BindMobileGetCaptchaCallback(callback))
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
