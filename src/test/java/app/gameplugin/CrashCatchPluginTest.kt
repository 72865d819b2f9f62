package app.gameplugin

import android.os.Looper
import com.landaren.zennorio.app.AppTour
import com.sytarix.bridge.crashsdk.CrashCatchHandle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.LocalServer
import java.io.File

/**
 * The app's start (launcher screen, agreement, main screen) inits the streaming SDK after the
 * agreement, which installs the crash plugin "wl_catchcrash" that the host's plugin list names;
 * the app then holds the ICrashCatch of the plugin's Application.
 */
@RunWith(RobolectricTestRunner::class)
class CrashCatchPluginTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
    }

    @Test
    fun startInstallsTheCrashPluginAndTakesItsHandle() {
        AppTour.run(maxScreens = 3, pictures = File("target/screens-crash"))
        val plugin = CrashCatchPlugin.getInstance()
        val deadline = System.currentTimeMillis() + 60_000
        while (plugin.installResult == null) {
            if (System.currentTimeMillis() > deadline) {
                throw AssertionError("crash plugin not installed after ${plugin.installCount} tries: ${plugin.failResult?.extraMsg}")
            }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }

        assertEquals(110, plugin.installResult.installResultCode)
        assertSame((plugin.pluginV2.application as CrashCatchHandle).crashCatch, plugin.crashCatch)
    }
}
