package com.landaRen.sdk.platform.module.login

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity
import com.landaRen.sdk.platform.module.login.view.ElementPageLayout
import com.landaRen.sdk.platform.module.login.view.ElementPageLayout.Kind
import com.landaRen.sdk.platform.module.login.view.ElementPageLayout.Row

/** The phone (captcha) login page ("Login.PhoneLogin"), hosted by SdkActivity. */
class NewPhoneLoginActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseInterfaceActivity("Login.PhoneLogin", sdkActivity, intent) {

    init {
        sdkActivity.setContentView(
            ElementPageLayout(
                sdkActivity, "Login.PhoneLogin", listOf(
                    Row("BackButton", Kind.BUTTON),
                    Row("CloseButton", Kind.BUTTON),
                    Row("ZoneTip", Kind.TEXT),
                    Row("PhoneNumberInput", Kind.INPUT, "phone"),
                    Row("CaptchaInput", Kind.INPUT, "captcha"),
                    Row("GetCaptchaButton", Kind.BUTTON),
                    Row("UserAgreementCheckBox", Kind.CHECKBOX),
                    Row("UserAgreementTip", Kind.TEXT),
                    Row("UserAgreement", Kind.TEXT),
                    Row("UserPrivacy", Kind.TEXT),
                    Row("EnterGameButton", Kind.BUTTON),
                    Row("AccountLoginButton", Kind.BUTTON),
                    Row("GuestLoginButton", Kind.BUTTON),
                    Row("TapTapLoginButton", Kind.BUTTON),
                    Row("AuthLoginButton", Kind.BUTTON),
                    Row("LocalPhoneLoginButton", Kind.BUTTON)
                )
            )
        )
    }
}
