package com.landaren.gamecloud.playcenter.main

import android.os.Looper
import app.language.LocaleManager
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.config.CloudConstants
import app.dialog2.MessageRemarkDialog
import app.gameplugin.GamePluginManager
import app.plugin.support.AesCipher
import com.landaRen.cloudgames.ys.R
import com.sytarix.gamesdk.WLCGGameService
import com.sytarix.plugin.StreamingGame
import org.json.JSONObject
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.LocalServer
import testsupport.PlayLaunch
import org.junit.Before
import org.junit.After
import app.gameplugin.CrashCatchPlugin
import app.h5log.WalletDataCenter
import com.eldanex.plugin_catchcrash.CrashPluginApplication

/**
 * A game session on the play screen as the launch chain opens it for a logged-in player, with the
 * holder message the dispatch answered: the streaming SDK (its game plugin installed at app start,
 * AppLifecycleTracker.initObrevo) connects the stream into the screen's game view.
 */
@RunWith(RobolectricTestRunner::class)
class PlaySessionTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Before
    fun setUp() = PlayLaunch.logIn("1001")

    @After
    fun tearDown() = PlayLaunch.freeSeat()

    private fun waitFor(what: String, condition: () -> Boolean) = PlayLaunch.waitFor(what, condition)

    private fun startSession(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java, PlayLaunch.startGame()).setup().get()
        val viewModel = ViewModelProvider(activity)[MainViewModel::class.java]
        waitFor("the first frame") { viewModel.loadingEndData.value == true }
        return activity
    }

    // The game's data comes in standard Base64; the app encrypts what it sends in the URL-safe form.
    private fun standardBase64(urlSafe: String) = urlSafe.replace('-', '+').replace('_', '/')

    private fun game() = GamePluginManager.getInstance().gameImpl as StreamingGame

    @Test
    fun sessionStartsAndShowsFrames() {
        val activity = startSession()
        assertFalse(activity.isFinishing)
        // The stream's frames are a view inside the screen's game view.
        assertEquals(1, activity.findViewById<ViewGroup>(R.id.gameView).childCount)
        // The streaming SDK started the stream from the holder message the dispatch answered: its
        // record is the dispatch ticket, its user the logged-in player.
        val crashCatch = CrashCatchPlugin.getInstance().crashCatch as CrashPluginApplication.CrashCatch
        assertEquals(WalletDataCenter.token, crashCatch.values["recordId"])
        assertEquals("1001", crashCatch.values["userId"])
    }

    @Test
    fun gameCommandReachesItsHandlerAndTheReplyGoesBackToTheGame() {
        startSession()
        // The game's echo command; the app answers it with the same index and data.
        val command = """{"f":"pet_test","i":7,"p":"hello"}"""
        game().sendFromGame(standardBase64(AesCipher.encryptAes(command, AesCipher.defaultKey)).toByteArray())
        var reply = JSONObject()
        waitFor("the reply") {
            reply = JSONObject(runCatching { AesCipher.decryptWithDefault(standardBase64(WLCGGameService.getInstance().messageForGame)) }.getOrNull()?.takeIf { it.startsWith("{") } ?: "{}")
            reply.optString("f") == "on_get_invoke_response"
        }
        val p = JSONObject(reply.getString("p"))
        assertEquals(7, p.getInt("index"))
        assertEquals("hello", p.getString("data"))
    }

    @Test
    fun backPressAsksAndConfirmedExitEndsTheStream() {
        val activity = startSession()
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as MessageRemarkDialog
        assertEquals(LocaleManager.getText("exit_notice"), dialog.message.toString())

        dialog.findViewById<View>(R.id.confirmTv)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
        assertFalse(CloudConstants.isGameRunning())
        // The stream ended: its view left the game view.
        assertEquals(0, activity.findViewById<ViewGroup>(R.id.gameView).childCount)
    }

    @Test
    fun cancelledExitDialogKeepsTheStream() {
        val activity = startSession()
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as MessageRemarkDialog

        dialog.findViewById<View>(R.id.cancelTv)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)
        assertTrue(CloudConstants.isGameRunning())
        assertEquals(1, activity.findViewById<ViewGroup>(R.id.gameView).childCount)
    }
}
