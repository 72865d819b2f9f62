package com.torvinor.module.watermark

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.gameplugin.GamePluginManager
import app.h5log.LoginManager2
import app.plugin.support.AesCipher
import app.sdk.AppLifecycleTracker
import app.util4.AppUtils
import app.util4.LanguageManager
import com.landaren.gamecloud.playcenter.main.MainActivity
import com.landaren.gamecloud.playcenter.main.MainViewModel
import com.landaren.zennorio.main.LoginDriver
import com.landaren.zennorio.main.startup.Launcher
import com.sytarix.plugin.StreamingGame
import org.json.JSONObject
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import testsupport.LocalServer
import weltelor.view.CoverView
import java.time.Duration

/**
 * The watermark on the play screen: the game (through the stream) reports its init, turns the
 * mark on and enters with a role; the combo watermark module asks the mark service (the stand-in)
 * for the mark of that role and draws it over the play screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WatermarkPlayScreenTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Before
    fun setUp() {
        val application = RuntimeEnvironment.getApplication()
        AppUtils.setApplication(application)
        LanguageManager.initMultiLanguage(application)
        AppLifecycleTracker.getInstance().initObrevo()
        val token = Regex("\"combo_token\":\"([^\"]+)\"").find(LocalServer.post("/stub/comboToken", """{"open_id":"1001"}"""))!!.groupValues[1]
        LoginManager2.saveLoginInfo("1001", token, "", "1001", false, 1, 1)
    }

    /** The play screen as the launch chain opens it, once its stream shows the first frame. */
    private fun startSession(): MainActivity {
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        Launcher.launchMainActivity(caller, "{\"auth\":\"a\"}", "trans-1", 2)
        val intent: Intent = shadowOf(caller).nextStartedActivity
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val viewModel = ViewModelProvider(activity)[MainViewModel::class.java]
        LoginDriver.waitFor { viewModel.loadingEndData.value == true }
        return activity
    }

    /** A combo SDK call the game makes, sent through the stream as the game sends it. */
    private fun gameCalls(function: String, params: String) {
        val message = JSONObject().put("f", "invoke").put("i", 1)
            .put("p", JSONObject().put("f", function).put("p", params).toString()).toString()
        val data = AesCipher.encryptAes(message, AesCipher.defaultKey).replace('-', '+').replace('_', '/')
        (GamePluginManager.getInstance().gameImpl as StreamingGame).sendFromGame(data.toByteArray())
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun enter(role: String, server: String) =
        gameCalls("all_enter_game", JSONObject().put("role_id", role).put("server_id", server).toString())

    private fun markOver(activity: MainActivity): Bitmap? {
        val cover = LoginDriver.views(activity.window.decorView).filterIsInstance<CoverView>().single()
        return CoverView::class.java.getDeclaredField("bitmap").apply { isAccessible = true }.get(cover) as Bitmap?
    }

    /** The user string a mark carries: its bits are the columns that hold ink, from the left. */
    private fun userOf(mark: Bitmap, length: Int) = String(ByteArray(length) { byte ->
        (0 until 8).fold(0) { bits, bit -> bits shl 1 or (if (Color.alpha(mark.getPixel(byte * 8 + bit, 0)) > 0) 1 else 0) }.toByte()
    })

    private fun waitForMarkOf(activity: MainActivity, user: String) = LoginDriver.waitFor {
        markOver(activity)?.let { userOf(it, user.length) } == user
    }

    @Test
    fun theMarkOfTheEnteredRoleCoversThePlayScreenAndFollowsARoleChange() {
        val activity = startSession()
        gameCalls("all_game_init", "")
        gameCalls("watermark_set_enable", "true")
        enter("1001", "cn_gf01")
        waitForMarkOf(activity, "u:1001,r:cn_gf01")

        enter("2002", "cn_qd01")
        waitForMarkOf(activity, "u:2002,r:cn_qd01")
    }

    @Test
    fun aGameThatDoesNotSwitchTheMarkOnGetsNone() {
        val activity = startSession()
        gameCalls("all_game_init", "")
        // Only the text "true" switches it on.
        gameCalls("watermark_set_enable", "yes")
        enter("1001", "cn_gf01")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(markOver(activity))
    }
}
