package app.crash

import com.landaren.astrolabe.core.Astrolabe
import com.landaren.astrolabe.crash_plugin.CrashType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import xcrash.TombstoneManager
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
        Thread.setDefaultUncaughtExceptionHandler { _, _ -> previousCalled = true }
        Astrolabe.j.g(app, Astrolabe.a(Astrolabe.d("app", "key", null, Astrolabe.CompileType.RELEASE, Astrolabe.AREA.CN)).a(plugin))

        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))

        assertTrue(previousCalled)
        assertTrue(latch.await(20, TimeUnit.SECONDS))
        assertEquals(CrashType.JAVA, type)
        val map = reported!!
        assertEquals("java", map["Crash type"])
        assertTrue(map["java stacktrace"]!!.contains("boom"))
        assertEquals("{\"scene\":\"test\"}", map["CustomData"]!!.trim())
        assertEquals(32, map["ReportId"]!!.length)
        // The upload cannot reach the report host here, so the tombstone stays for the next check.
        assertEquals(1, TombstoneManager.getJavaTombstones().size)
    }
}
