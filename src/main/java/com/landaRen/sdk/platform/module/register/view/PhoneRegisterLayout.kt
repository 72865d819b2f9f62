package com.landaRen.sdk.platform.module.register.view

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import com.landaRen.sdk.platform.module.login.view.ElementPageLayout
import com.landaRen.sdk.platform.module.login.view.ElementPageLayout.Kind
import com.landaRen.sdk.platform.module.login.view.ElementPageLayout.Row

/**
 * The phone registration page's look: the controls of "Login.PhoneRegister" (back, close, zone,
 * phone, code, get code, agreement, register), and the agreement's tick icon, which the page
 * keeps in step with the agreement checkbox.
 */
class PhoneRegisterLayout(context: Context) : LinearLayout(context) {

    /** The agreement line's tick icon. */
    class UserAgreementView(context: Context) : LinearLayout(context) {
        private val icon = ImageView(context)

        init {
            addView(icon)
        }

        fun getIcon(): ImageView? = icon
    }

    private val userAgreement = UserAgreementView(context)

    init {
        orientation = VERTICAL
        addView(
            ElementPageLayout(
                context, "Login.PhoneRegister", listOf(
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
                    Row("RegisterAndLoginButton", Kind.BUTTON)
                )
            )
        )
        addView(userAgreement)
    }

    fun getUserAgreement(): UserAgreementView = userAgreement
}
