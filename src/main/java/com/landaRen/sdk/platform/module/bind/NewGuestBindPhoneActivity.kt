package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity
import com.landaRen.sdk.platform.module.login.view.ElementPageLayout
import com.landaRen.sdk.platform.module.login.view.ElementPageLayout.Kind
import com.landaRen.sdk.platform.module.login.view.ElementPageLayout.Row

/** The guest's phone bind ("Login.PhoneBind"), hosted by SdkActivity. */
class NewGuestBindPhoneActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseInterfaceActivity("Login.PhoneBind", sdkActivity, intent) {

    init {
        sdkActivity.setContentView(
            ElementPageLayout(
                sdkActivity, "Login.PhoneBind", listOf(
                    Row("CloseButton", Kind.BUTTON),
                    Row("Notice", Kind.TEXT),
                    Row("ZoneTip", Kind.TEXT),
                    Row("PhoneNumberInput", Kind.INPUT, "phone"),
                    Row("CaptchaInput", Kind.INPUT, "captcha"),
                    Row("GetCaptchaButton", Kind.BUTTON),
                    Row("BindButton", Kind.BUTTON)
                )
            )
        )
    }
}
