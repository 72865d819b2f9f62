package com.landaren.gamecloud.playcenter.third

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.dialog.AutoReconnectDialog
import app.dialog.SdkHolderLocator
import callback.SdkInitCallback
import com.landaren.gamecloud.playcenter.main.MainActivity
import com.landaren.gamecloud.playcenter.main.MainViewModel
import com.landaren.zennorio.main.startup.Launcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.LocalServer
import java.time.Duration

/**
 * The streaming-session holder ("obrevo") as the play screen joins it: found through
 * SdkHolderLocator, given the screen's view model by init, then driven by the streaming SDK's
 * listener calls. No login can be had in this build, so the play screen it is bound to is already
 * finishing: the SDK's error dialogs and game data, which need a live screen, can't be reached.
 */
@RunWith(RobolectricTestRunner::class)
class WLSdkHolderTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    private lateinit var holder: WLSdkHolder

    @Before
    fun setUp() {
        holder = SdkHolderLocator.findService("obrevo") as WLSdkHolder
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        Launcher.launchMainActivity(caller, "{\"auth\":\"a\"}", "trans-1", 0)
        val activity = Robolectric.buildActivity(MainActivity::class.java, shadowOf(caller).nextStartedActivity).create().get()
        holder.init(ViewModelProvider(activity)[MainViewModel::class.java], "trans-1", false)
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun locatorFindsTheObrevoHolder() {
        assertEquals("obrevo", holder.providerName())
        assertTrue(SdkHolderLocator.getService() === holder)
    }

    @Test
    fun disconnectRetriesThreeTimesThenAsksTheUser() {
        holder.startGameScreen()
        holder.startGameError(6041, "", "")
        idle()
        val auto = ShadowDialog.getLatestDialog() as AutoReconnectDialog
        assertTrue(auto.isShowing)

        // The disconnect itself was the first of three automatic attempts.
        repeat(2) { holder.startGameError(1050, "", "") }
        idle()
        assertTrue(auto.isShowing)

        // The third failed attempt ends the automatic retries; the user is asked instead (that
        // dialog cannot show here: without a login the play screen is already finishing).
        holder.startGameError(1050, "", "")
        idle()
        assertFalse(auto.isShowing)
    }

    @Test
    fun initWithoutAPluginShippedReportsFailure() {
        var result: Boolean? = null
        holder.sdkInitWhenLaunch(object : SdkInitCallback {
            override fun onSuccess() { result = true }
            override fun onFailure() { result = false }
        })
        val deadline = System.currentTimeMillis() + 15_000
        while (result == null && System.currentTimeMillis() < deadline) {
            // The install is retried on the main looper a second apart.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(50)
        }
        assertEquals(false, result)
    }
}
