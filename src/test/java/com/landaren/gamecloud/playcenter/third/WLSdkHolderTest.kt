package com.landaren.gamecloud.playcenter.third

import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.dialog.AutoReconnectDialog
import app.dialog.SdkHolderLocator
import app.dialog2.BackHandlingActivity
import app.log.LogConfig
import app.log.LoggerConfigHolder
import app.plugin.support.AesCipher
import app.sdk.R
import callback.SdkInitCallback
import com.landaren.gamecloud.playcenter.main.MainActivity
import com.landaren.gamecloud.playcenter.main.MainViewModel
import com.landaren.zennorio.main.startup.Launcher
import log.printer.LogPrinter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import testsupport.LocalServer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The streaming-session holder ("obrevo") as the play screen joins it: found through
 * SdkHolderLocator, given the screen's view model by init, then driven by the streaming SDK's
 * listener calls (errors, disconnects, game data).
 */
@RunWith(RobolectricTestRunner::class)
class WLSdkHolderTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    private lateinit var holder: WLSdkHolder
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        holder = SdkHolderLocator.findService("obrevo") as WLSdkHolder
        Launcher.launchMainActivity(app, "{\"auth\":\"a\"}", "trans-1", 0)
        activity = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).create().get()
        holder.init(ViewModelProvider(activity)[MainViewModel::class.java], "trans-1", false)
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun latestDialog() = ShadowDialog.getLatestDialog() as BackHandlingActivity

    private fun exitCode(): Int = MainActivity::class.java.getDeclaredField("currentIndex").run {
        isAccessible = true
        getInt(activity)
    }

    @Test
    fun locatorFindsTheObrevoHolder() {
        assertEquals("obrevo", holder.providerName())
        assertTrue(SdkHolderLocator.getService() === holder)
    }

    @Test
    fun errorAfterTheGameStartedShowsTheErrorDialogAndConfirmSetsTheExitCode() {
        holder.startGameScreen()
        holder.startGameError(1020, "", "no action")
        idle()

        val dialog = latestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(R.id.confirmTv)!!.performClick()
        idle()

        assertFalse(dialog.isShowing)
        assertEquals(8, activity.currentTab)
        assertEquals(1020, exitCode())
    }

    @Test
    fun errorBeforeTheGameStartedShowsTheExitDialog() {
        holder.startGameError(1020, "", "no action")
        idle()

        latestDialog().findViewById<TextView>(R.id.confirmTv)!!.performClick()
        idle()

        assertEquals(3, activity.currentTab)
        assertEquals(1020, exitCode())
    }

    @Test
    fun disconnectRetriesThreeTimesThenAsksTheUser() {
        holder.startGameScreen()
        holder.startGameError(6041, "", "")
        idle()
        assertTrue(ShadowDialog.getLatestDialog() is AutoReconnectDialog)

        repeat(2) { holder.startGameError(1050, "", "") }
        idle()
        assertTrue(ShadowDialog.getLatestDialog() is AutoReconnectDialog)

        holder.startGameError(1050, "", "")
        idle()
        val ask = latestDialog()
        assertFalse(ask is AutoReconnectDialog)
        assertTrue(ask.isShowing)
    }

    @Test
    fun storedGameDataIsReturnedWithTheRequestIndex() {
        val lines = CopyOnWriteArrayList<String>()
        LoggerConfigHolder.init(object : LogConfig() {
            override fun printers(): Array<LogPrinter> = arrayOf(object : LogPrinter {
                override fun print(config: LogConfig, level: Int, tag: String, printString: String) {
                    lines += printString
                }
            })
        })
        fun fromGame(f: String, p: String, i: Int) = holder.onGameData(
            AesCipher.encryptAes(JSONObject().put("f", f).put("p", p).put("i", i).toString(), AesCipher.defaultKey).toByteArray()
        )

        fromGame("cloud_set_data", "{\"save_slot\":\"level-7\"}", 1)
        fromGame("cloud_get_data", "save_slot", 42)

        var reply: JSONObject? = null
        val deadline = System.currentTimeMillis() + 10_000
        while (reply == null && System.currentTimeMillis() < deadline) {
            idle()
            reply = lines.firstOrNull { it.contains("sendMsgToGame: ") }
                ?.let { JSONObject(it.substringAfter("sendMsgToGame: ")) }
            if (reply == null) Thread.sleep(50)
        }
        assertNotNull(reply)
        assertEquals("on_get_invoke_response", reply!!.getString("f"))
        val p = JSONObject(reply.getString("p"))
        assertEquals(42, p.getInt("index"))
        assertEquals("level-7", p.getString("data"))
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
            idle()
            Thread.sleep(50)
        }
        assertEquals(false, result)
    }
}
