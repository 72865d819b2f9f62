package com.landaren.zennorio.main

import android.view.View
import android.widget.TextView
import app.event.RemindManager
import com.landaRen.cloudgames.ys.R
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.LocalServer

/** The home page of a logged-in player: its times in words (texts the app reads by key), the announcement with its red dot and the feedback red dot, from the stand-in's answers. */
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
            LoginDriver.waitFor { text(main.findViewById(R.id.tvAnnouncementTip)) == "Double rewards this week" }
            LoginDriver.waitFor { LoginDriver.shown(main, R.id.mMessageRedDot) }
            // A feedback reply waits: the user centre's red dot is on.
            LoginDriver.waitFor { RemindManager.isRedDotShownFlag() }
        } finally {
            LocalServer.post("/stub/announcement", """{"words":""}""")
            LocalServer.post("/stub/redDot", """{"display":"false"}""")
        }
    }
}
