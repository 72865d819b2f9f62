package app.track2

import android.os.Looper
import com.landaren.zennorio.app.AppTour
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.LocalServer
import java.io.File
import java.time.Duration

/** The track points the app makes as it starts, posted by its own timer to the tracker host of the runtime config. */
@RunWith(RobolectricTestRunner::class)
class TrackStartUploadTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() = LocalServer.start()
    }

    private fun actionNames(): List<String> {
        val bodies = JSONObject(LocalServer.post("/stub/uploads", """{"path":"/tracker"}""")).getJSONArray("data")
        return (0 until bodies.length()).flatMap { i -> JSONArray(bodies.getString(i)).let { a -> (0 until a.length()).map { a.getJSONObject(it).toString() } } }
    }

    @Test
    fun pointsOfTheStartGoOutOnTheAppsFlushTimer() {
        AppTour.run(maxScreens = 3, pictures = File("target/screens-track"))
        val deadline = System.currentTimeMillis() + 60_000
        while (actionNames().isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            Thread.sleep(200)
        }
        // The A/B test point of the start, with the app's client report header.
        assertTrue(actionNames().any { it.contains("\"actionName\":\"playerABtestInfo\"") && it.contains("\"eventName\":\"ClientReport\"") })
    }
}
