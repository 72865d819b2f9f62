package com.landaRen.sdk.platform.module.login.view

import android.content.Context
import android.os.CountDownTimer
import android.widget.FrameLayout
import android.widget.TextView
import com.landaRen.sdk.platform.module.login.view.ElementPageLayout.Kind
import com.landaRen.sdk.platform.module.login.view.ElementPageLayout.Row
import com.landaren.combo.plugin.ui.ComboElement
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.taptap.sdk.LoginResponse

/**
 * The phone login page's look: the controls of "Login.PhoneLogin", whose texts, shown state and
 * actions are the screen's elements (LoginManager.phoneLogin registers them; the back button shows
 * as its element says). The page fills in the phone and the agreement box, and the get-code button
 * counts down after a code is sent.
 */
class PhoneLoginLayout(context: Context, hasBack: Boolean) : FrameLayout(context) {

    /** What the page does for the layout's actions. */
    interface ActionListener {
        fun onCaptcha(phone: String)
        fun onEnterGame(phone: String, captcha: String)
        fun onEmail()
        fun onTapTap(tapTapResponse: LoginResponse?)
        fun onGuest()
        fun onUserAgreementClick()
        fun onUserPrivacyClick()
    }

    private val page = ElementPageLayout(
        context, ID, listOf(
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

    /** The page that hosts the layout; the controls themselves act through the screen's elements. */
    var listener: ActionListener? = null

    init {
        addView(page)
    }

    fun setAgreementCheck(checked: Boolean) = update("UserAgreementCheckBox") { it.isChecked = checked }

    fun setPhone(phone: String) = update("PhoneNumberInput") { it.text = phone }

    fun isUserAgreementChecked(): Boolean = element("UserAgreementCheckBox").isChecked

    /** The get-code button waits a minute after a code is sent, showing the seconds left. */
    fun startTiming() {
        val button = page.view("GetCaptchaButton") as? TextView ?: return
        button.isEnabled = false
        object : CountDownTimer(60_000, 1_000) {
            override fun onTick(millisUntilFinished: Long) {
                button.text = "${millisUntilFinished / 1000}s"
            }

            override fun onFinish() {
                button.isEnabled = true
                button.text = element("GetCaptchaButton").text
            }
        }.start()
    }

    private fun element(name: String): ComboElement =
        ReplaceableUIManager.getInterfaceEvent(ID).elementsManager().getElement("$ID.$name")

    private fun update(name: String, change: (ComboElement) -> Unit) {
        val element = element(name)
        change(element)
        ReplaceableUIManager.getInterfaceEvent(ID).updateUI(listOf(element))
    }

    private companion object {
        const val ID = "Login.PhoneLogin"
    }
}
