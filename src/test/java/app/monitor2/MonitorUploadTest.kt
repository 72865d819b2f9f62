package app.monitor2

import app.crash2.CrashTrackManager
import com.landaren.astrolabe.crypto.CryptoUtils
import com.landaren.zennorio.app.AppTour
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.LocalServer
import java.io.File
import java.time.Duration
import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** The report SDK's self-monitor, started with the crash capture once the user agrees. */
@RunWith(RobolectricTestRunner::class)
class MonitorUploadTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() = LocalServer.start()
    }

    /** The decrypted monitor batches the log host holds. */
    private fun batches(): List<String> {
        val bodies = JSONObject(LocalServer.post("/stub/uploads", """{"path":"/common/h5log/log/batch"}""")).getJSONArray("data")
        // The SDK's log uploader posts its own form batches to the same host: only JSON batches are the monitor's.
        return (0 until bodies.length()).mapNotNull { runCatching { JSONObject(bodies.getString(it)) }.getOrNull()?.optString("data")?.let(CryptoUtils::f) }
    }

    @Test
    fun crashSdkErrorIsKeptThenPostedInTheNextBatch() {
        AppTour.run(maxScreens = 3, pictures = File("target/screens-monitor"))
        CrashTrackManager.INSTANCE.reportError("err_test_tag", IllegalStateException("monitored"))

        val deadline = System.currentTimeMillis() + 60_000
        // The monitor flushes every 10 s of the app's clock.
        while (batches().none { it.contains("err_test_tag") } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            Thread.sleep(200)
        }
        val batch = batches().single { it.contains("err_test_tag") }
        assertTrue(batch.contains("IllegalStateException: monitored"))
    }
}
