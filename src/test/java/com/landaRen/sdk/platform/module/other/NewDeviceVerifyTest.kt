/*
 * Marks a phone as a new device on the local server, logs it in with a phone captcha and expects
 * the device check page instead of the main screen. The test requests a second captcha from the
 * check page's own layout and polls the server until it has one. It then submits a wrong code,
 * which is refused with a toast and no sign-in, and after that the right code, which signs the
 * account in. Both submits go through the same layout object, so the code field is rewritten in
 * place.
 */
package com.landaRen.sdk.platform.module.other

import android.widget.TextView
import com.landaRen.cloudgames.ys.R
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.login.AccountPages
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import app.h5log.LoginManager2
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

/** A login from a new device goes on once the captcha the passport sends to the phone grants the device. */
@RunWith(RobolectricTestRunner::class)
class NewDeviceVerifyTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun aLoginFromANewDeviceIsGrantedWithTheCaptchaSentToItsPhone() {
        val phone = "13800000021"
        LocalServer.post("/stub/newDevice", """{"mobile":"$phone"}""")
        val (main, login) = LoginDriver.openMainScreenAndLoginPage()
        LoginDriver.inputs(login)[1].setText(LoginDriver.captchaFor(login, phone))
        LoginDriver.button(login, R.string.enter_game).performClick()

        // The check page is hosted by SdkActivity; the cast throws if something else opened.
        val page = AccountPages.opened(SdkActivity::class.java, NewAccountVerifyActivity::class.java) as SdkActivity
        // The check page offers its "Having trouble?" link below the verify button.
        assertTrue(LoginDriver.views(page.window.decorView).filterIsInstance<TextView>()
            .any { it.isShown && it.text == page.getString(R.string.meet_problem) })
        // The layout is reached through the page's baseModel. The !! throws if the page has not
        // built it.
        val layout = (page.baseModel as NewAccountVerifyActivity).mLayout!!
        layout.captchaInput.getTvCode().performClick()
        var code = ""
        LoginDriver.waitFor {
            code = JSONObject(LocalServer.post("/stub/captcha", """{"mobile":"$phone"}""")).optJSONObject("data")?.optString("captcha").orEmpty()
            code.isNotEmpty()
        }
        // No code is entered until the captcha input's isOnTime() holds.
        LoginDriver.waitFor { layout.captchaInput.isOnTime() }

        // "wrong" must bring the server's error toast and leave the user info hidden.
        layout.captchaInput.text = "wrong"
        LoginDriver.button(page, R.string.enter_game).performClick()
        LoginDriver.waitFor { ShadowToast.getTextOfLatestToast() == "captcha wrong or expired" }
        assertFalse(LoginDriver.shown(main, R.id.userInfoLayout))

        layout.captchaInput.text = code
        LoginDriver.button(page, R.string.enter_game).performClick()
        LoginDriver.waitFor { LoginDriver.shown(main, R.id.userInfoLayout) }
        // After the right code, the passport manager's account and LoginManager2's user must be
        // the same uid.
        assertEquals(MDKAccountManager.getCurrentAccount()!!.uid, LoginManager2.getUserId())
    }
}
