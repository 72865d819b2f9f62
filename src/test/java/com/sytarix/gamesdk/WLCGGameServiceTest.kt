/*
 * Registers the application, looks up the SDK service, and runs a TaskChain on a fresh activity
 * that holds only the init task. One callback records the launch info on success and another
 * records the failure reason. After waiting for either, the test expects no failure. It then reads
 * the installed game plugin's version name and code from WLCGGameService's singleton.
 */
package com.sytarix.gamesdk

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.badnetwork.CheckObrevoInitTask
import app.dialog.SdkHolderLocator
import app.util4.AppUtils
import com.landaren.zennorio.bean.LaunchInfo
import launch.chain.TaskChain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.LocalServer

/**
 * The streaming SDK's init as the launch chain's first task asks for it (CheckObrevoInitTask ->
 * WLSdkHolder.sdkInitWhenLaunch -> WLCGGameService.init), installing the game plugin the host's
 * plugin list names.
 */
@RunWith(RobolectricTestRunner::class)
class WLCGGameServiceTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
    }

    /**
     * Checks the condition before idling, so a condition that is already true returns without
     * running the looper; after 60 s it throws with the given label.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun launchInitInstallsTheGamePluginAndAnswers() {
        AppUtils.setApplication(RuntimeEnvironment.getApplication())
        // As AppLifecycleTracker.initObrevo does once the user agreement is accepted.
        SdkHolderLocator.findService("obrevo")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var done: LaunchInfo? = null
        var failed: Int? = null
        TaskChain(activity, { info, _ -> done = info }, { reason, _, _, _ -> failed = reason })
            .addTask(CheckObrevoInitTask())
            .proceed(0, LaunchInfo("hk4e_cn", true, "t-launch"))
        waitFor("the init answer") { done != null || failed != null }

        // Checked first, so a failed init reports its reason code in the assertion message before
        // the version is read.
        assertNull(failed)
        assertEquals("stand-in", WLCGGameService.getInstance().gamePluginSDKVersion)
        assertEquals(1, WLCGGameService.getInstance().gamePluginSDKVersionCode)
    }
}
