/*
 * Tests the crash plugin's Java crash path and its trimming of leftover tombstone files. The first
 * test builds a config with only Java capture and a callback, then registers the plugin. It raises
 * an uncaught exception through the default handler and checks the callback's type and fields and
 * the one tombstone left. The second test writes twelve Java tombstones after attaching a
 * disabled, paused plugin. A second plugin's attach then trims them to the ten newest.
 */
package app.crash

import com.landaren.astrolabe.core.Astrolabe
import com.landaren.astrolabe.crash_plugin.CrashType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import analytics.report.ReportEventDispatcher
import xcrash.TombstoneManager
import xcrash.XCrash
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CrashPluginTest {

    @Test
    fun javaCrashIsWrittenTaggedParsedAndHandedOnThenThePreviousHandlerRuns() {
        val app = RuntimeEnvironment.getApplication()
        val latch = CountDownLatch(1)
        var reported: Map<String, String>? = null
        var type: Enum<CrashType>? = null
        // Native and ANR capture are off, so only the Java crash reaches the callback. The latch
        // lets the test wait in case the callback comes later.
        val config = CrashConfig.Builder().apply {
            enableNative = false
            enableAnr = false
            callback = object : CrashCallback {
                override fun onCrash(type0: Enum<CrashType>, customData: Map<String, String>) {
                    type = type0
                    reported = customData
                    latch.countDown()
                }
            }
        }.build()
        val plugin = CrashPlugin(config).apply { addCustomData("scene", "test") }
        var previousCalled = false
        // Installed before the plugin is registered, so it is the handler the plugin's handler
        // passes on to; the test expects it to run.
        Thread.setDefaultUncaughtExceptionHandler { _, _ -> previousCalled = true }
        Astrolabe.j.g(app, Astrolabe.a(Astrolabe.d("app", "key", null, Astrolabe.CompileType.RELEASE, Astrolabe.AREA.CN)).a(plugin))

        // Calls the installed handler directly instead of throwing, so the test thread keeps
        // running.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))

        assertTrue(previousCalled)
        assertTrue(latch.await(20, TimeUnit.SECONDS))
        assertEquals(CrashType.JAVA, type)
        val map = reported!!
        assertEquals("java", map["Crash type"])
        assertTrue(map["java stacktrace"]!!.contains("boom"))
        // The addCustomData("scene", "test") pair comes back as a one-entry JSON object.
        assertEquals("{\"scene\":\"test\"}", map["CustomData"]!!.trim())
        // Only the report id's length is fixed: 32 characters.
        assertEquals(32, map["ReportId"]!!.length)
        // The upload cannot reach the report host here, so the tombstone stays for the next check.
        assertEquals(1, TombstoneManager.getJavaTombstones().size)
    }

    @Test
    fun leftoverCheckKeepsTheNewestTenTombstones() {
        val app = RuntimeEnvironment.getApplication()
        // Attached before the log directory is read, and paused at once.
        val idle = CrashPlugin(CrashConfig.Builder().apply { enabled = false; enableNative = false; enableAnr = false }.build())
        idle.attach(app, ReportEventDispatcher(app))
        idle.pause()
        val dir = File(XCrash.getLogDir()).apply { mkdirs() }
        dir.listFiles()?.forEach { it.delete() }
        // Twelve files numbered 10 to 21 in their names; the numbers have equal width, so name
        // order is number order.
        val files = (10..21).map { File(dir, "tombstone_000000000000000${it}_1.0__app.java.xcrash").apply { writeText("java stacktrace:\njava.lang.IllegalStateException: old\n\tat a.B.c(B.java:1)\n\n") } }

        // Enabled, unlike the first plugin; its attach is what trims the directory.
        val checker = CrashPlugin(CrashConfig.Builder().apply { timeoutMillis = 0; enableNative = false; enableAnr = false }.build())
        checker.attach(app, ReportEventDispatcher(app))
        checker.pause()

        val deadline = System.currentTimeMillis() + 60_000
        // Polls until at most ten remain or a minute has passed.
        while (TombstoneManager.getAllTombstones().size > 10 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        // drop(2) means files 10 and 11, the lowest two, must be gone and 12 to 21 kept. The names
        // are sorted because the listing order is not fixed.
        assertEquals(files.drop(2).map { it.name }, TombstoneManager.getAllTombstones().map { it.name }.sorted())
    }
}
