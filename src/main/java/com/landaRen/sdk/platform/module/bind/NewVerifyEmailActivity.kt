package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity
import com.landaRen.sdk.platform.module.login.view.ElementPageLayout
import com.landaRen.sdk.platform.module.login.view.ElementPageLayout.Kind
import com.landaRen.sdk.platform.module.login.view.ElementPageLayout.Row

/** The email check before a safety phone is bound ("Login.SafePhoneEmailVerify"), hosted by SdkActivity. */
class NewVerifyEmailActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseInterfaceActivity("Login.SafePhoneEmailVerify", sdkActivity, intent) {

    init {
        sdkActivity.setContentView(
            ElementPageLayout(
                sdkActivity, "Login.SafePhoneEmailVerify", listOf(
                    Row("BackButton", Kind.BUTTON),
                    Row("CloseButton", Kind.BUTTON),
                    Row("Notice", Kind.TEXT),
                    Row("VerifyTip", Kind.TEXT),
                    Row("CaptchaInput", Kind.INPUT, "captcha"),
                    Row("GetCaptchaButton", Kind.BUTTON),
                    Row("VerifyButton", Kind.BUTTON)
                )
            )
        )
    }
}
