package com.landaRen.sdk.platform.module.bind.view

import android.content.Context
import android.widget.FrameLayout
import com.landaRen.sdk.platform.module.login.view.ElementPageLayout
import com.landaRen.sdk.platform.module.login.view.ElementPageLayout.Kind
import com.landaRen.sdk.platform.module.login.view.ElementPageLayout.Row

/**
 * The safety-phone page's look: the controls of "Login.SafePhone" (back, close, notice, zone,
 * phone, code, get code, confirm). Title and button text come from those controls' elements.
 */
class BindSafePhoneLayout(
    context: Context,
    title: String?,
    hasBack: Boolean,
    isFromWebTips: Boolean,
    buttonText: String?
) : FrameLayout(context) {

    init {
        addView(
            ElementPageLayout(
                context, "Login.SafePhone", listOf(
                    Row("BackButton", Kind.BUTTON),
                    Row("CloseButton", Kind.BUTTON),
                    Row("Notice", Kind.TEXT),
                    Row("ZoneTip", Kind.TEXT),
                    Row("PhoneNumberInput", Kind.INPUT, "phone"),
                    Row("CaptchaInput", Kind.INPUT, "captcha"),
                    Row("GetCaptchaButton", Kind.BUTTON),
                    Row("VerifyButton", Kind.BUTTON)
                )
            )
        )
    }
}
