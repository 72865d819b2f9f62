package com.landaren.zennorio.main

import android.view.View
import android.widget.TextView
import app.event.RemindManager
import app.h5log.LoginManager2
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.app.AppTour
import com.torvinor.module.notice.NoticeDialog
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.LocalServer
import java.net.URL

/** The home page of a logged-in player: its times in words (texts the app reads by key) from the player's own wallet, the announcement with its red dot and its page, and the feedback red dot, from the stand-in's answers. */
@RunWith(RobolectricTestRunner::class)
class HomePageTextsTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    private fun text(view: View?) = (view as? TextView)?.text?.toString().orEmpty()

    @Test
    fun theLoggedInHomePageShowsItsTimeInWordsAndTheAnnouncementWithItsRedDot() {
        LocalServer.post("/stub/announcement", """{"words":"Double rewards this week"}""")
        LocalServer.post("/stub/redDot", """{"display":"true"}""")
        try {
            val (main, page) = LoginDriver.openMainScreenAndLoginPage()
            LoginDriver.logIn(main, page, "13800000015")
            // The stand-in gives a new account 600 s of free time.
            LoginDriver.waitFor { text(main.findViewById(R.id.tvRemainingFreeTime)) == "Free time 10 min" }
            // The wallet is the player's own: another player's is not shown (as the home page refreshes it).
            val player = Regex("oi=([^;]*)").find(LoginManager2.buildComboTokenSign())!!.groupValues[1]
            LocalServer.post("/stub/wallet", """{"account":"$player","coin_num":"0","free_time":"45"}""")
            LocalServer.post("/stub/wallet", """{"account":"another-player","coin_num":"0","free_time":"7"}""")
            RemindManager.requestWallet()
            LoginDriver.waitFor { text(main.findViewById(R.id.tvRemainingFreeTime)) == "Free time 45 min" }
            LoginDriver.waitFor { text(main.findViewById(R.id.tvAnnouncementTip)) == "Double rewards this week" }
            LoginDriver.waitFor { LoginDriver.shown(main, R.id.mMessageRedDot) }
            // The announcement button opens the announcement page that the combo config names.
            main.findViewById<View>(R.id.btnMsg).performClick()
            LoginDriver.waitFor { AppTour.showing() is NoticeDialog }
            val url = shadowOf((AppTour.showing() as NoticeDialog).webView.webView).lastLoadedUrl
            assertTrue(url, URL(url).readText().contains("Double rewards this week"))
            // A feedback reply waits: the user centre's red dot is on.
            LoginDriver.waitFor { RemindManager.isRedDotShownFlag() }
        } finally {
            LocalServer.post("/stub/announcement", """{"words":""}""")
            LocalServer.post("/stub/redDot", """{"display":"false"}""")
        }
    }
}
