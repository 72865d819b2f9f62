/*
 * Exercises the streaming-session holder's reactions to the SDK's listener calls: the automatic
 * reconnect dialog and its retry count, network stats reaching the net-state bar and its tips,
 * reconnection, and the idle tip's threshold. Each test looks up the holder, logs in, creates a
 * play screen and binds the holder to that screen's view model, then idles the main looper. Tests
 * call the holder's listener methods directly and idle again before asserting, because the
 * holder's UI work is posted to the main looper. The seat taken by the launch is freed after each
 * test.
 */
package com.landaren.gamecloud.playcenter.third

import android.net.ConnectivityManager
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import app.dialog.AutoReconnectDialog
import app.dialog.SdkHolderLocator
import app.language.LocaleManager
import app.util4.NetworkMonitor
import com.landaren.gamecloud.playcenter.main.MainActivity
import com.landaren.gamecloud.playcenter.main.MainViewModel
import com.landaren.zennorio.commonlib.config.Box
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import testsupport.LocalServer
import testsupport.PlayLaunch

/**
 * The streaming-session holder ("obrevo") as the play screen joins it: found through
 * SdkHolderLocator, given the screen's view model by init, then driven by the streaming SDK's
 * listener calls, on the play screen the launch chain opened for a logged-in player.
 */
@RunWith(RobolectricTestRunner::class)
class WLSdkHolderTest {

    /**
     * The local server starts once for the whole class, before any setUp runs.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    private lateinit var holder: WLSdkHolder
    private lateinit var viewModel: MainViewModel

    @Before
    fun setUp() {
        // The cast makes setup fail at once if the locator returns any other holder type for this
        // name.
        holder = SdkHolderLocator.findService("obrevo") as WLSdkHolder
        PlayLaunch.logIn("1003")
        // Only create() is run on the screen; the tests read their results from its view model
        // rather than from a running stream.
        val activity = Robolectric.buildActivity(MainActivity::class.java, PlayLaunch.startGame()).create().get()
        viewModel = ViewModelProvider(activity)[MainViewModel::class.java]
        // init binds the holder to this view model; the idle that follows runs whatever init
        // posted before a test begins.
        holder.init(viewModel, "trans-1", false)
        idle()
    }

    @After
    fun tearDown() = PlayLaunch.freeSeat()

    /**
     * Drains every task queued on the main looper, so posted dialogs and LiveData updates are
     * visible to the next assert.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun locatorFindsTheObrevoHolder() {
        assertEquals("obrevo", holder.providerName())
        // Checks identity: the default service is the very instance found by name.
        assertTrue(SdkHolderLocator.getService() === holder)
    }

    @Test
    fun disconnectRetriesThreeTimesThenAsksTheUser() {
        // The screen is marked started first, so the 6041 disconnect opens the automatic reconnect
        // dialog.
        holder.startGameScreen()
        holder.startGameError(6041, "", "")
        idle()
        val auto = ShadowDialog.getLatestDialog() as AutoReconnectDialog
        assertTrue(auto.isShowing)

        // The disconnect itself was the first of three automatic attempts.
        repeat(2) { holder.startGameError(1050, "", "") }
        idle()
        assertTrue(auto.isShowing)

        // The third failed attempt ends the automatic retries; the user is asked instead.
        holder.startGameError(1050, "", "")
        idle()
        assertFalse(auto.isShowing)
    }

    @Test
    fun aDisconnectOnlineAfterAnOfflineOneStillRetriesAutomatically() {
        holder.startGameScreen()
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Empty capabilities make the active network look offline; refresh makes the monitor
        // re-read them, so the first disconnect happens while offline.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
        NetworkMonitor.refresh()
        holder.startGameError(6041, "", "")
        idle()

        // Back on Wi-Fi, the second 6041 is a disconnect while online.
        PlayLaunch.onWiFi()
        holder.startGameError(6041, "", "")
        idle()
        val auto = ShadowDialog.getLatestDialog() as AutoReconnectDialog

        // The new disconnect starts a fresh round of three automatic attempts.
        holder.startGameError(1050, "", "")
        idle()
        // Only one attempt of the new round has failed, so the dialog stays up, unlike after the
        // third failure in the test above.
        assertTrue(auto.isShowing)
    }

    @Test
    fun theGameClosingAWebPageWhileNoneIsOpenDoesNotBreakTheSend() {
        // Passes as long as no exception is thrown; there is nothing to assert.
        holder.sendMsgToGame("""{"f":"on_get_webview_page_close","p":"{\"name\":\"notice\"}"}""")
        idle()
    }

    @Test
    fun netStatsReachTheNetStateBarAndAFullWindowOfBadPointsPostsOneTip() {
        val tips = mutableListOf<MainActivity.ToastConfig>()
        viewModel.tipData.observeForever { tips += it }
        // 300 ms delay is over the default delay levels (60/100/200), so each sample is a bad point.
        val bad = """{"bandWidth":2097152,"netWorkDelay":300,"packetLossRate":0.0,"fps":60.0,"decodeFps":60,"serverFps":60}"""
        // The window length is read from config with 180 as its default, so the test follows
        // whatever value is configured.
        val window = Box.getInt("length_point_queue", 180)

        // One sample short of a full window, so no tip is expected yet.
        repeat(window - 1) { holder.showGameStatisticsData(bad); idle() }
        val stats = viewModel.netStateHolder!!.netStateData.value!!
        assertEquals(300L, stats.delay)
        assertEquals(3, stats.delayLevel)
        // 2097152 bytes per second divided by 1048576 gives 2 MB/s.
        assertEquals(2f, stats.bandwidth, 0.001f)
        assertTrue(tips.isEmpty())

        // The sample that fills the window posts exactly one tip.
        holder.showGameStatisticsData(bad); idle()
        assertEquals(1, tips.size)
    }

    @Test
    fun framesTheClientDropsReachTheHolderBaseCheckWhichPostsItsCompatibleModeTip() {
        val tips = mutableListOf<MainActivity.ToastConfig>()
        viewModel.tipData.observeForever { tips += it }
        // Delay and loss are fine, but the client shows 40 of the server's 60 frames: a bad point
        // for the holder base's frame check, which skips a session's first 10 samples.
        val dropping = """{"bandWidth":2097152,"netWorkDelay":10,"packetLossRate":0.0,"fps":40.0,"decodeFps":60,"serverFps":60}"""
        // The first 10 samples are skipped by the frame check, so 10 plus the window length gives
        // exactly one full window of bad points.
        repeat(10 + Box.getInt("length_point_queue", 180)) { holder.showGameStatisticsData(dropping); idle() }

        assertEquals(40, viewModel.netStateHolder!!.netStateData.value!!.clientFps)
        assertEquals(listOf(LocaleManager.getText("go_to_setting")), tips.map { it.right.toString() })
    }

    @Test
    fun reconnectedStreamClosesTheReconnectDialog() {
        holder.startGameScreen()
        holder.startGameError(6041, "", "")
        idle()
        val auto = ShadowDialog.getLatestDialog() as AutoReconnectDialog

        // Info code 6042 reports the stream as reconnected.
        holder.startGameInfo(6042, "")
        idle()

        assertFalse(auto.isShowing)
        assertEquals(true, viewModel.reconnectEvent.value)
    }

    @Test
    fun noOperationTipIsPostedOnlyWithinTheConfiguredLimit() {
        // With a total of 300, the tip is expected once the remaining time reaches the limit: with
        // the default of 20, 279 s idle leaves 21 s and posts nothing, while 280 s leaves 20 s and
        // posts (true, 20).
        val limit = Box.getInt("time_of_no_operation_tip", 20)
        holder.startGameInfo(6066, """{"noInputTotal":300,"noInputTime":${300 - limit - 1}}""")
        idle()
        assertNull(viewModel.noOperationTipData.value)

        holder.startGameInfo(6066, """{"noInputTotal":300,"noInputTime":${300 - limit}}""")
        idle()
        assertEquals(true to limit, viewModel.noOperationTipData.value)
    }
}
