package com.torvinor.module.ua

import android.os.Looper
import com.landaren.gamecloud.torvinor.TorviNorManager
import com.landaren.zennorio.app.AppTour
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.LocalServer
import java.io.File
import java.time.Duration

/** A newer agreement that the agreement server publishes after the player agreed at the app's start: the game's next agreement command shows it. */
@RunWith(RobolectricTestRunner::class)
class NewerAgreementTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    /** The game's agreement command: it shows what the last one learnt from the agreement server, and asks the server again. */
    private fun ask() {
        TorviNorManager.instance.invoke("user_agreement_show_user_agreement", "{}", -1)
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }
    }

    @Test
    fun aNewerMajorVersionIsShownAndANewerMinimumIsNot() {
        AppTour.run(maxScreens = 3, pictures = File("target/screens-ua-newer"))
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (app.nextStartedActivity != null) Unit
        try {
            LocalServer.post("/stub/agreement", """{"major":"1","minimum":"1"}""")
            ask(); ask()
            assertNull(app.nextStartedActivity)

            LocalServer.post("/stub/agreement", """{"major":"2"}""")
            ask(); ask()
            assertEquals(ProtocolActivity::class.java.name, app.nextStartedActivity?.component?.className)
        } finally {
            LocalServer.post("/stub/agreement", """{"major":"1"}""")
        }
    }
}
