/*
 * Drives logout end to end against the local server, which starts once for the class. LoginDriver
 * opens the main screen and login page and logs in. The test then taps logout, reads the confirm
 * screen and taps OK, and waits until the login button is back. The final checks cover both the
 * login manager's state and token and the account module's id, so a logout that clears only one of
 * them fails.
 */
package com.landaren.zennorio.main

import android.view.View
import android.widget.Button
import android.widget.TextView
import app.h5log.LoginManager2
import com.landaRen.cloudgames.ys.R
import com.landaRen.sdk.platform.module.login.AccountPages
import com.landaren.combo.ConfirmActivity
import com.landaren.combo.MHYCombo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.LocalServer

/** Logout from the main screen: after the confirm the app forgets the login and offers it again. */
@RunWith(RobolectricTestRunner::class)
class MainScreenLogoutTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun theLoggedInPlayerLogsOutAfterTheConfirm() {
        val (main, page) = LoginDriver.openMainScreenAndLoginPage()
        LoginDriver.logIn(main, page, "13800000003")
        // Checked before logout, so the empty id asserted at the end shows that logout cleared it
        // rather than that it was never set.
        assertTrue(MHYCombo.accountModule()!!.accountId.isNotEmpty())

        main.findViewById<View>(R.id.btnLogout).performClick()
        val confirm = LoginDriver.views(AccountPages.opened(ConfirmActivity::class.java).window.decorView).filterIsInstance<TextView>()
        assertEquals("Log out of this account?", confirm.first().text.toString())
        // Button extends TextView, so the filtered list still holds the OK button; first with a
        // predicate throws if no such button exists.
        confirm.first { it is Button && it.text == "OK" }.performClick()

        LoginDriver.waitFor { LoginDriver.shown(main, R.id.btnLogin) }
        assertFalse(LoginManager2.isLoggedIn())
        assertEquals("", LoginManager2.getComboToken())
        assertFalse(LoginDriver.shown(main, R.id.userInfoLayout))
        assertEquals("", MHYCombo.accountModule()!!.accountId)
    }
}
