package com.landaRen.sdk.platform.module.bind

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.landaRen.cloudgames.ys.R
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.callback.BindCallback
import com.landaRen.sdk.platform.module.login.AccountPages
import com.landaRen.sdk.platform.module.login.SelectUiActivity
import com.landaren.zennorio.main.LoginDriver
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import testsupport.LocalServer

/**
 * The bind pages' shared steps. The passport is the stand-in server, where a test marks an account
 * as needing a safety phone (POST /stub/safePhone).
 */
object BindPages {

    /** A text control the user taps, such as an input's "get code". */
    fun control(page: Activity, text: Int) =
        LoginDriver.views(page.window.decorView).filterIsInstance<TextView>().first { it.isShown && it.text == page.getString(text) }

    /** The captcha the passport last sent to a phone or email ("mobile" or "email"). */
    fun sent(key: String, to: String): String {
        var code = ""
        LoginDriver.waitFor {
            code = JSONObject(LocalServer.post("/stub/captcha", """{"$key":"$to"}""")).optJSONObject("data")?.optString("captcha").orEmpty()
            code.isNotEmpty()
        }
        return code
    }

    /**
     * The player logs in with [phone] from the app's start and out again; the passport then wants a
     * safety phone for the account (with an email check first when [email] is given), and the
     * player picks the saved account on the main screen.
     */
    fun savedLoginAskingForASafetyPhone(phone: String, email: String = ""): Activity {
        val main = AccountPages.loggedIn(phone)
        AccountPages.logOut(main)
        LocalServer.post("/stub/safePhone", """{"mobile":"$phone","email":"$email"}""")
        main.findViewById<View>(R.id.homePageMask).performClick()
        val list = AccountPages.opened(SdkActivity::class.java, SelectUiActivity::class.java)
        LoginDriver.button(list, R.string.enter_game).performClick()
        return main
    }
}

/** A saved login whose passport answer asks for a safety phone opens the safety-phone page, and goes on once a phone is bound. */
@RunWith(RobolectricTestRunner::class)
class BindPagesTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun aLoginAskingForASafetyPhoneGoesOnOnceTheCodeSentToTheNewPhoneBindsIt() {
        val main = BindPages.savedLoginAskingForASafetyPhone("13800000041")
        val page = AccountPages.opened(SdkActivity::class.java, NewBindSafePhoneActivity::class.java)
        val (phone, code) = LoginDriver.inputs(page)
        phone.setText("1390000")
        LoginDriver.button(page, R.string.input_get_code).performClick()
        LoginDriver.waitFor { ShadowToast.getTextOfLatestToast() == page.getString(R.string.invaild_phone) }

        phone.setText("13900000041")
        LoginDriver.button(page, R.string.input_get_code).performClick()
        code.setText(BindPages.sent("mobile", "13900000041"))
        LoginDriver.button(page, R.string.enter_game).performClick()
        LoginDriver.waitFor { LoginDriver.shown(main, R.id.userInfoLayout) }
        assertTrue(page.isFinishing)
    }

}

/** For an account with an email, the safety phone comes after a check of the code sent to the email. */
@RunWith(RobolectricTestRunner::class)
class BindEmailCheckPageTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun anAccountWithAnEmailChecksTheCodeSentThereBeforeTheSafetyPhone() {
        BindPages.savedLoginAskingForASafetyPhone("13800000042", "ann@example.com")
        val check = AccountPages.opened(SdkActivity::class.java, NewVerifyEmailActivity::class.java)
        BindPages.control(check, R.string.get_code).performClick()
        val code = BindPages.sent("email", "ann@example.com")
        val input = LoginDriver.inputs(check).single()
        input.setText(((code.toInt() + 1) % 1000000).toString().padStart(6, '0'))
        LoginDriver.button(check, R.string.verify_finish).performClick()
        LoginDriver.waitFor { ShadowToast.getTextOfLatestToast() == "captcha wrong or expired" }
        assertFalse(check.isFinishing)

        input.setText(code)
        LoginDriver.button(check, R.string.verify_finish).performClick()
        AccountPages.opened(SdkActivity::class.java, NewBindSafePhoneActivity::class.java)
        assertTrue(check.isFinishing)
    }

}

/** A guest's phone bind needs a code the passport sent, and closing it reports the failure. */
@RunWith(RobolectricTestRunner::class)
class GuestBindPageTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun aGuestsPhoneBindNeedsASentCodeAndClosingReportsFailure() {
        AccountPages.playingAsGuest()
        var failure: String? = null
        BindManager.getInstance().guestBindPhone(object : BindCallback {
            override fun onSuccess(result: String?, uid: String?, token: String?) {}
            override fun onFailed(message: String?) { failure = message }
        })
        val page = AccountPages.opened(SdkActivity::class.java, NewGuestBindPhoneActivity::class.java)
        // Binding with a code the server never sent is refused before any request.
        LoginDriver.inputs(page)[0].setText("13800000043")
        LoginDriver.inputs(page)[1].setText("123456")
        LoginDriver.button(page, R.string.bind).performClick()
        LoginDriver.waitFor { ShadowToast.getTextOfLatestToast() == page.getString(R.string.no_captcha) }
        LoginDriver.views(page.window.decorView).filterIsInstance<ImageView>().first { it.isShown }.performClick()
        assertEquals("bind failed", failure)
        assertTrue(page.isFinishing)
    }
}
