package com.landaren.combo.account

import android.webkit.WebView
import app.h5log.LoginManager2
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaren.gamecloud.torvinor.TorviNorManager
import com.landaren.zennorio.app.AppTour
import com.landaren.zennorio.main.LoginDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import testsupport.LocalServer
import testsupport.WebEngine

/** The game's account queries, after a player has logged in from the app's main screen. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WebEngine::class])
class ComboAccountQueriesTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun queriesAnswerFromTheLoggedInAccount() {
        val (main, page) = LoginDriver.openMainScreenAndLoginPage()
        LoginDriver.logIn(main, page, "13800000021")
        val manager = TorviNorManager.instance
        assertEquals("138******21", manager.invokeReturn("login_get_account_name", ""))
        assertEquals("true", manager.invokeReturn("login_is_account_bind_mobile", ""))
        // The passport reports no real name for a new account until one is given for it.
        assertEquals("false", manager.invokeReturn("login_is_account_real_name", ""))
        // The combo server's config, fetched when the environment was set, turns the user centre on.
        LoginDriver.waitFor { manager.invokeReturn("login_has_user_center", "") == "true" }
        // The user centre opens over the game as a web page of the account platform, which shows the account its uid and token name.
        manager.invoke("login_open_user_center", "{}", -1)
        LoginDriver.waitFor { AppTour.showing()?.let { AppTour.textsOf(it.window!!.decorView).contains(MDKTools.getString("user_center")) } == true }
        val web = LoginDriver.views(AppTour.showing()!!.window!!.decorView).filterIsInstance<WebView>().single()
        val centre = Shadow.extract<WebEngine>(web).page
        assertTrue(centre, centre.contains("User centre") && centre.contains("Account ${LoginManager2.getUserId()}, phone 138******21"))
    }
}
