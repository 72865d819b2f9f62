package com.landaRen.sdk.platform.module.other

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity
import com.landaRen.sdk.platform.module.login.view.ElementPageLayout
import com.landaRen.sdk.platform.module.login.view.ElementPageLayout.Kind
import com.landaRen.sdk.platform.module.login.view.ElementPageLayout.Row

/** The new-device check page ("Login.NewDeviceVerify"), hosted by SdkActivity. */
class NewAccountVerifyActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseInterfaceActivity("Login.NewDeviceVerify", sdkActivity, intent) {

    init {
        sdkActivity.setContentView(
            ElementPageLayout(
                sdkActivity, "Login.NewDeviceVerify", listOf(
                    Row("BackButton", Kind.BUTTON),
                    Row("CloseButton", Kind.BUTTON),
                    Row("Notice", Kind.TEXT),
                    Row("VerifyTip", Kind.TEXT),
                    Row("CaptchaInput", Kind.INPUT, "captcha"),
                    Row("GetCaptchaButton", Kind.BUTTON),
                    Row("VerifyButton", Kind.BUTTON),
                    Row("EncounterProblemButton", Kind.TEXT)
                )
            )
        )
    }
}
