/*
 * Tests that events the game sends after startup reach the stub report server under the paths the
 * config gives. `LocalServer` starts once for the class. `AppTour` then takes the app through its
 * first screens, and the events go in through `TorviNorManager.invoke`. `sent` asks the stub which
 * bodies reached a path, and the test polls it until the last event of each kind shows up.
 */
package com.torvinor.framework.module.report

import com.landaren.gamecloud.torvinor.TorviNorManager
import com.landaren.zennorio.app.AppTour
import com.landaren.zennorio.main.LoginDriver
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.LocalServer
import java.io.File

/** The game's events, sent through the combo's report and inner commands after the app's start, reach the report servers the config names. */
@RunWith(RobolectricTestRunner::class)
class ComboReportTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    /**
     * Returns the upload record of the stub for one path as a JSON array string, so each check is
     * a substring search over every body sent to that path.
     */
    private fun sent(path: String) = JSONObject(LocalServer.post("/stub/uploads", """{"path":"$path"}""")).getJSONArray("data").toString()

    @Test
    fun theGamesEventsReachTheTrackingAndTraceServers() {
        // Takes the app through at most 3 screens and saves pictures under the given folder, so
        // the SDK is set up before the game sends anything.
        AppTour.run(maxScreens = 3, pictures = File("target/screens-report"))
        val game = TorviNorManager.instance
        // An event before the game has named its application is dropped.
        game.invoke("report_report_event", """{"event_id":1,"event_name":"too_early"}""", -1)
        game.invoke("report_set_info", """{"applicationId":7,"applicationName":"hk4e"}""", -1)
        game.invoke("report_report_event", """{"event_id":2,"event_name":"shop_opened"}""", -1)
        game.invoke("report_report_event", """{"event_id":3,"event_name":"card_bought"}""", -1)
        game.invoke("inner_sdk_inner_report_event", """{"actionId":11,"actionName":"coins_tab","cbody":{"tab":"coins"}}""", -1)
        game.invoke("inner_sdk_inner_report_event", """{"actionId":12,"actionName":"shop_closed"}""", -1)
        // Waits for the last event sent to each path; the checks that follow assume the earlier
        // events have arrived by then.
        LoginDriver.waitFor { sent("/report/tracking").contains("card_bought") && sent("/report/trace").contains("shop_closed") }
        assertTrue(sent("/report/tracking").contains("shop_opened"))
        assertFalse(sent("/report/tracking").contains("too_early"))
        assertTrue(sent("/report/trace").contains("coins_tab"))
    }
}
