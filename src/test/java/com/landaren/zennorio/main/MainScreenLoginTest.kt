package com.landaren.zennorio.main

import android.widget.Button
import app.h5log.LoginManager2
import com.landaRen.cloudgames.ys.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.LocalServer

/**
 * The login job from the app's main screen: the main screen opens the account platform's login
 * page, the player signs in there with a captcha the passport stand-in sent to the phone, the
 * combo login verify turns the passport token into a combo session, and the main screen shows the
 * player logged in.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenLoginTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun thePlayerLogsInWithAPhoneCaptchaFromTheMainScreen() {
        val (main, page) = LoginDriver.openMainScreenAndLoginPage()
        assertFalse(LoginManager2.isLoggedIn())

        val code = LoginDriver.captchaFor(page, "13800000001")
        // The code is sent: the get-code button waits, showing the seconds left.
        LoginDriver.waitFor {
            LoginDriver.views(page.window.decorView).filterIsInstance<Button>().any { !it.isEnabled && it.text.matches(Regex("\\d+s")) }
        }
        LoginDriver.inputs(page)[1].setText(code)
        LoginDriver.button(page, R.string.enter_game).performClick()
        LoginDriver.waitFor { LoginDriver.shown(main, R.id.userInfoLayout) }
        assertTrue(LoginManager2.isLoggedIn())
        assertFalse(LoginDriver.shown(main, R.id.btnLogin))
        assertTrue(LoginManager2.getComboToken().isNotEmpty())
    }
}
