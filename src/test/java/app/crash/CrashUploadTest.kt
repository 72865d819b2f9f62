package app.crash

import com.landaren.zennorio.app.AppTour
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.LocalServer
import xcrash.TombstoneManager
import java.io.File
import java.util.Base64

/** The crash capture the app installs once the user agrees, and its upload to the report host. */
@RunWith(RobolectricTestRunner::class)
class CrashUploadTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() = LocalServer.start()
    }

    /** The tombstones (decoded dumps) of the crash events the report host holds. */
    private fun uploadedDumps(): List<String> {
        val bodies = JSONObject(LocalServer.post("/stub/uploads", """{"path":"/apm/dataUpload"}""")).getJSONArray("data")
        return (0 until bodies.length()).flatMap { i -> JSONArray(bodies.getString(i)).let { a -> (0 until a.length()).map { a.getJSONObject(it) } } }
            .filter { it.getString("eventName") == "APMReport" && it.has("dump") }
            .map { String(Base64.getMimeDecoder().decode(it.getString("dump"))) }
    }

    private fun uploadedJavaCrashes() = uploadedDumps().filter { it.contains("Crash type: 'java'") }

    @Test
    fun crashAfterTheStartIsRecordedAndUploadedThenItsTombstoneDeleted() {
        // A tombstone left by an earlier run whose upload failed: the start's check sends it again.
        val leftover = File(RuntimeEnvironment.getApplication().filesDir, "tombstones/tombstone_00001797000000000000_1.0.0__app.java.xcrash")
            .apply { parentFile!!.mkdirs(); writeText("java stacktrace:\njava.lang.IllegalStateException: left-from-last-run\n\tat a.B.c(B.java:1)\n\n") }
        var previousCalled = false
        Thread.setDefaultUncaughtExceptionHandler { _, _ -> previousCalled = true }
        val before = Thread.getDefaultUncaughtExceptionHandler()
        AppTour.run(maxScreens = 3, pictures = File("target/screens-crash"))
        // Agreeing started the crash capture: its handler now stands before the previous one.
        assertNotSame(before, Thread.getDefaultUncaughtExceptionHandler())
        val deadline = System.currentTimeMillis() + 60_000

        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("crash-from-start"))

        assertTrue(previousCalled)
        while (uploadedJavaCrashes().isEmpty() && System.currentTimeMillis() < deadline + 20_000) Thread.sleep(200)
        assertTrue(uploadedJavaCrashes().single().contains("IllegalStateException: crash-from-start"))
        while (uploadedDumps().none { it.contains("left-from-last-run") } && System.currentTimeMillis() < deadline + 20_000) Thread.sleep(200)
        assertTrue(uploadedDumps().any { it.contains("left-from-last-run") })
        while (TombstoneManager.getAllTombstones().isNotEmpty() && System.currentTimeMillis() < deadline + 30_000) Thread.sleep(100)
        assertTrue(TombstoneManager.getAllTombstones().isEmpty())
    }
}
