/*
 * Robolectric tests for Logger through LoggerConfigHolder. With a default LogConfig, a message
 * reaches logcat, read through ShadowLog, under the tag of the calling class. With the app's
 * CGSoraLogConfig, nothing is printed while the debug panel is off. Each test installs its config
 * and clears ShadowLog first, so earlier lines cannot satisfy the check.
 */
package app.log

import com.landaren.zennorio.app.CGSoraLogConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoggerTest {

    @Test
    fun messageGoesToLogcatTaggedWithTheCallingClass() {
        // The config must be set before Logger is used, since the config decides whether and how
        // lines are printed.
        LoggerConfigHolder.init(LogConfig())
        ShadowLog.clear()

        Logger.info("queue position 3")

        // The tag is the caller's simple class name, here "LoggerTest".
        val logs = ShadowLog.getLogsForTag("LoggerTest")
        assertTrue(logs.isNotEmpty())
        // endsWith allows a prefix that Logger may put before the message text.
        assertTrue(logs.last().msg.endsWith("queue position 3"))
    }

    @Test
    fun appConfigPrintsNothingWhileTheDebugPanelIsOff() {
        LoggerConfigHolder.init(CGSoraLogConfig())
        ShadowLog.clear()

        Logger.warn("hidden")

        // No captured line under any tag may contain the text.
        assertEquals(0, ShadowLog.getLogs().count { it.msg.contains("hidden") })
    }
}
