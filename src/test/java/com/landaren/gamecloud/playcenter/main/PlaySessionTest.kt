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
import app.config.Tracker
import com.landaren.sora.tracker.entities.TrackPointInfo
import com.landaren.zennorio.track.TrackPlayerNoActionEnd
import org.json.JSONObject
import android.view.MotionEvent
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import android.content.ClipData
import android.content.ClipboardManager
import android.widget.TextView
import com.landaren.zennorio.commonlib.service.EnqueueService
import org.junit.Assert.assertNotEquals
import android.util.Base64
import android.widget.EditText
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
import activitytrack.ActivityTracker
import org.junit.After
import app.gameplugin.CrashCatchPlugin
import app.h5log.WalletDataCenter
import com.eldanex.plugin_catchcrash.CrashPluginApplication
import com.landaren.zennorio.commonlib.config.Box
import org.robolectric.RuntimeEnvironment
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.landaren.gamecloud.playcenter.view.FloatView
import com.landaren.gamecloud.playcenter.view.FloatViewManager
import com.sytarix.bridge.listener.WLCGResultListener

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
    fun tearDown() {
        PlayLaunch.freeSeat()
        // The play screen is not destroyed here: its float menu goes as its onDestroy would take it.
        FloatViewManager.getInstance().release()
    }

    private fun waitFor(what: String, condition: () -> Boolean) = PlayLaunch.waitFor(what, condition)

    private fun startSession(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java, PlayLaunch.startGame()).setup().get()
        PlayLaunch.waitForFirstFrame(activity)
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
        // The play screen's base told the activity tracker that it is on top.
        assertEquals(MainActivity::class.java.name, ActivityTracker.getTopActivityName())
    }

    private fun sendFromGame(json: String) =
        game().sendFromGame(standardBase64(AesCipher.encryptAes(json, AesCipher.defaultKey)).toByteArray())

    /** The last message the app sent to the game, once it is the one [accept] waits for. */
    private fun toGame(what: String, accept: (JSONObject) -> Boolean): JSONObject {
        var message = JSONObject()
        waitFor(what) {
            message = JSONObject(runCatching { AesCipher.decryptWithDefault(standardBase64(WLCGGameService.getInstance().messageForGame)) }.getOrNull()?.takeIf { it.startsWith("{") } ?: "{}")
            accept(message)
        }
        return message
    }

    /** The app's answer to the game's command [index]: its "data". */
    private fun answerTo(index: Int): String = JSONObject(toGame("the answer to $index") {
        it.optString("f") == "on_get_invoke_response" && JSONObject(it.getString("p")).optInt("index") == index
    }.getString("p")).getString("data")

    private fun invoke(index: Int, function: String, params: String) =
        JSONObject().put("f", "invoke").put("i", index).put("p", JSONObject().put("f", function).put("p", params).toString()).toString()

    @Test
    fun gameCommandReachesItsHandlerAndTheReplyGoesBackToTheGame() {
        startSession()
        // The game's echo command; the app answers it with the same index and data.
        sendFromGame("""{"f":"pet_test","i":7,"p":"hello"}""")
        assertEquals("hello", answerTo(7))
    }

    private fun data(index: Int, function: String, params: String) =
        JSONObject().put("f", function).put("i", index).put("p", params).toString()

    @Test
    fun gameDataIsKeptAndReadBackAndTheClipboardGoesToTheGame() {
        val activity = startSession()
        sendFromGame(data(1, "cloud_set_data", JSONObject().put("slot", "sword").put("level", "12").toString()))
        sendFromGame(data(2, "cloud_get_data", "slot"))
        assertEquals("sword", answerTo(2))
        sendFromGame(data(3, "cloud_get_data", "level"))
        assertEquals("12", answerTo(3))
        // A name outside the game's store reads as nothing.
        sendFromGame(data(4, "cloud_get_data", "../slot"))
        assertEquals("", answerTo(4))
        // What the player copied goes to the game.
        activity.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("", "meet at 8"))
        sendFromGame(data(5, "cloud_get_clipboard_data", "chat"))
        assertEquals("meet at 8", JSONObject(answerTo(5)).getString("content"))
    }

    @Test
    fun weakStreamShowsTheBadNetworkTipInTheAppsText() {
        val activity = startSession()
        // The engine measures round trips far above the slowest level, sample after sample.
        repeat(180) { game().statistics("""{"bandWidth":1048576,"netWorkDelay":900,"netWorkDelayUDP":900,"packetLossRate":0}""") }
        waitFor("the tip") {
            shadowOf(activity.application).latestPopupWindow?.contentView?.findViewById<TextView>(R.id.tvTitle)?.text?.toString() ==
                activity.getString(R.string.notice_bad_network)
        }
    }

    @Test
    fun playScreenStartsTheQueueServiceWhenItIsNotRunning() {
        // No queue service runs (the system ended any earlier one).
        Robolectric.buildService(EnqueueService::class.java).create().destroy()
        val screen = Robolectric.buildActivity(MainActivity::class.java, PlayLaunch.startGame()).setup()
        val app = RuntimeEnvironment.getApplication()
        fun started() = generateSequence { shadowOf(app).nextStartedService }.filter { it.component?.className == EnqueueService::class.java.name }.toList()
        val start = started().single()
        assertNull(start.action)
        val service = Robolectric.buildService(EnqueueService::class.java, start).create().startCommand(0, 1)
        assertTrue(EnqueueService.isRunning())
        // Back in front while it runs: not started again; once it has stopped, started again.
        screen.pause().resume()
        assertTrue(started().isEmpty())
        service.destroy()
        screen.pause().resume()
        assertEquals(1, started().size)
        // Its stream starts within this test, so its float menu is not built in the next one.
        PlayLaunch.waitForFirstFrame(screen.get())
    }

    @Test
    fun voiceCommandsAreAnsweredByTheComboSdkThroughTheHolder() {
        startSession()
        sendFromGame(invoke(31, "vox_init", """{"log_level":3}"""))
        assertEquals(0, JSONObject(answerTo(31)).getInt("ret"))
        // No voice room was entered, so the voice engine is not started: the module refuses.
        sendFromGame(invoke(32, "vox_get_speaker_volume", "{}"))
        assertNotEquals(0, JSONObject(answerTo(32)).getInt("ret"))
    }

    @Test
    fun gameTextInputOpensTheInputBoxAndTheTypedTextGoesBackOnTheImeChannel() {
        startSession()
        sendFromGame(JSONObject().put("event_type", "ime_show").put("message", """{"name":"chat","type":0}""").toString())
        shadowOf(Looper.getMainLooper()).idle()
        val box = ShadowDialog.getLatestDialog()
        assertTrue(box.isShowing)
        box.findViewById<EditText>(R.id.inputView)!!.setText("gg wp")
        box.findViewById<View>(R.id.tvConfirm)!!.performClick()

        val input = toGame("the typed text") { it.optString("event_type") == "ime_input" }.getJSONObject("message")
        assertEquals("chat", input.getString("name"))
        assertEquals("gg wp", String(Base64.decode(input.getString("text"), Base64.DEFAULT)))
        assertFalse(box.isShowing)

        // A request without a name gets the default one; the game's own close sends the text back unnamed.
        sendFromGame(JSONObject().put("event_type", "ime_show").put("message", """{"type":1}""").toString())
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(box.isShowing)
        box.findViewById<EditText>(R.id.inputView)!!.setText("42")
        sendFromGame(JSONObject().put("event_type", "ime_close").put("message", "{}").toString())
        val unnamed = toGame("the closed input") { it.optString("event_type") == "ime_input" && it.getJSONObject("message").getString("text") != input.getString("text") }.getJSONObject("message")
        assertFalse(unnamed.has("name"))
        assertEquals("42", String(Base64.decode(unnamed.getString("text"), Base64.DEFAULT)))
        assertFalse(box.isShowing)
    }

    @Test
    fun engineErrorClosesTheGamesTextInputAndShowsItsNotice() {
        startSession()
        sendFromGame(JSONObject().put("event_type", "ime_show").put("message", """{"name":"chat","type":0}""").toString())
        shadowOf(Looper.getMainLooper()).idle()
        val box = ShadowDialog.getLatestDialog()
        assertTrue(box.isShowing)
        game().endWithError(1030, "stream lost")
        waitFor("the error's notice") {
            ShadowDialog.getShownDialogs().filterIsInstance<MessageRemarkDialog>().any { it.isShowing && it.message.toString() == LocaleManager.format("game_common_error_message", LocaleManager.getText("game_start_failed"), 1030) }
        }
        assertFalse(box.isShowing)
    }

    @Test
    fun idleTipFromTheEngineEndsOnATouchOrWithTheSessionAndItsEndIsReported() {
        val ends = java.util.Collections.synchronizedList(mutableListOf<TrackPlayerNoActionEnd>())
        Tracker.setTrackListener(object : Tracker.TrackListener {
            override fun onTrackPoint(info: TrackPointInfo) { (info.logInfo?.cBody as? TrackPlayerNoActionEnd)?.let { ends.add(it) } }
        })
        val activity = startSession()
        val viewModel = ViewModelProvider(activity)[MainViewModel::class.java]
        // The engine: 290 of the 300 idle seconds allowed are gone.
        game().info(6066, """{"noInputTotal":300,"noInputTime":290}""")
        waitFor("the idle tip") { viewModel.noOperationTipData.value == Pair(true, 10) }
        val gameView = activity.findViewById<ViewGroup>(R.id.gameView)
        gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        // The player's touch ends the stretch: reported as pulled up, its length counted from the engine's 290 s.
        waitFor("the touched stretch's report") { ends.any { it.whether_pull_up == 2 && it.totalTime in 290L..400L } }

        // Idle again until the game's server ends the session for it (1020): reported as timed out.
        game().info(6066, """{"noInputTotal":300,"noInputTime":295}""")
        waitFor("the second idle tip") { viewModel.noOperationTipData.value == Pair(true, 5) }
        game().endWithError(1020, "")
        waitFor("the timed-out stretch's report") { ends.any { it.whether_pull_up == 1 && it.totalTime in 295L..400L } }
    }

    private fun notify(msg: String) = JSONObject(LocalServer.post("/stub/notification", JSONObject().put("open_id", "1001").put("msg", msg).toString()))
        .getJSONObject("data").getLong("id")

    @Test
    fun unreadNotificationsAreEachShownAndAcknowledgedEvenWhenClosedBeforeTheirTime() {
        val activity = startSession()
        val viewModel = ViewModelProvider(activity)[MainViewModel::class.java]
        val first = notify("""{"type":2,"num":30,"over_num":0,"func_type":2,"msg":""}""")
        val second = notify("""{"type":2,"num":45,"over_num":0,"func_type":2,"msg":""}""")
        // A kind of notice the app does not show (type 3) is left unread.
        val unshown = notify("""{"type":3,"num":10,"over_num":0,"func_type":2,"msg":""}""")
        viewModel.refreshNotifications()
        // One shows at once, the other waits behind it; each is closed with OK before its 7 s are up.
        val notice = { MainActivity.getPopupWindow(activity)?.takeIf { it.isShowing }?.contentView }
        val shown = mutableListOf<Any?>()
        waitFor("both notices") {
            notice()?.let { shown.add(it.tag); it.findViewById<View>(R.id.mWifiStatusConfirm).performClick() }
            shown.size == 2
        }
        assertEquals(setOf(first, second), shown.toSet())
        assertNull(notice())
        // Each was acknowledged: the next refresh lists neither.
        val before = viewModel.notificationData.value
        viewModel.refreshNotifications()
        waitFor("the refresh") { viewModel.notificationData.value !== before }
        assertEquals(listOf(unshown), viewModel.notificationData.value?.map { it.id })
    }

    @Test
    fun gearChosenInTheFloatMenuSetsTheStreamsBitrate() {
        // The menu asks for the gears of the screen's refresh rate (60 Hz here).
        LocalServer.post("/stub/gears", """{"client_type":"60.0","gears":[{"name":"play_quality_high","bottom":4000,"top":8000},{"name":"play_quality_low_data","bottom":1000,"top":2500}]}""")
        val activity = startSession()
        var chosen = 0
        ViewModelProvider(activity)[MainViewModel::class.java].bitrateLiveData.observeForever { chosen++ }
        var menu: FloatView? = null
        waitFor("the float menu") { menu = shadowOf(activity.application).latestPopupWindow?.contentView as? FloatView; menu != null }
        // A tap on the ball opens the menu, which lists the gears once it is laid out.
        val ball = menu!!.children.filterIsInstance<FloatView.FloatBall>().single()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 5f, 5f, 0)) }
        val list = menu!!.findViewById<RecyclerView>(R.id.rl_ml)
        val frames = { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) }
        waitFor("the gears") { frames(); list.isShown && list.childCount == 2 }
        assertEquals(listOf("play_quality_high", "play_quality_low_data").map { LocaleManager.getText(it) }, list.children.map { (it as TextView).text.toString() }.toList())
        fun bitrate(): Int { var json = ""; game().getBitrateConfig(object : WLCGResultListener { override fun succes(s: String) { json = s }; override fun error(c: Int, m: String) {} }); return JSONObject(json).getInt("bitrate") }
        fun choose(gear: Int) { list.getChildAt(gear).performClick(); waitFor("gear $gear chosen") { frames(); list.getChildAt(gear).isSelected } }
        choose(0)
        assertEquals(8000, bitrate())
        choose(1)
        assertEquals(2500, bitrate())
        // The gear already chosen, tapped again, is not set again.
        list.getChildAt(1).performClick()
        frames()
        assertEquals(2, chosen)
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

    /** The game's server takes the session away (error 1001, its notice as JSON): the kick-off dialog it leaves. */
    private fun kickOff(type: Int): MessageRemarkDialog {
        game().endWithError(1001, JSONObject().put("title", "Session ended").put("msg", "Played on another device").put("type", type).toString())
        var dialog: MessageRemarkDialog? = null
        waitFor("the kick-off") {
            dialog = ShadowDialog.getShownDialogs().filterIsInstance<MessageRemarkDialog>().lastOrNull { it.isShowing && it.title == "Session ended" }
            dialog != null
        }
        assertEquals("Played on another device", dialog!!.message.toString())
        return dialog!!
    }

    private fun button(dialog: MessageRemarkDialog, id: Int) = dialog.findViewById<android.widget.TextView>(id)!!

    @Test
    fun kickOffShowsTheServersNoticeAndItsExitLeavesThePlayScreen() {
        val activity = startSession()
        val dialog = kickOff(2)
        assertEquals(LocaleManager.getText("exit"), button(dialog, R.id.confirmTv).text.toString())
        button(dialog, R.id.confirmTv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun timeRunOutOffersTheChargeBesideExit() {
        val activity = startSession()
        val dialog = kickOff(1)
        assertEquals(LocaleManager.getText("common_goto_charge"), button(dialog, R.id.confirmTv).text.toString())
        button(dialog, R.id.cancelTv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    private fun retryCodes(codes: String) {
        LocalServer.post("/stub/config", """{"key":"cloudpass_retry_to_dispatch_error_codes","value":"$codes"}""")
        var pulled = false
        Box.pullClientConfig(RuntimeEnvironment.getApplication()) { pulled = true }
        waitFor("the client config") { pulled && Box.getRawString("cloudpass_retry_to_dispatch_error_codes", "") == codes }
    }

    @Test
    fun kickOffOfACodeTheConfigRetriesDispatchesAgainAndStreamsTheNewSession() {
        retryCodes("1030, 1001")
        try {
            val activity = startSession()
            val crashCatch = CrashCatchPlugin.getInstance().crashCatch as CrashPluginApplication.CrashCatch
            val first = crashCatch.values["recordId"]
            // The server ended the taken session: its seat is free for the new dispatch.
            PlayLaunch.freeSeat()
            button(kickOff(2), R.id.confirmTv).performClick()
            val gameView = activity.findViewById<ViewGroup>(R.id.gameView)
            waitFor("the new session's stream") { crashCatch.values["recordId"] != first && gameView.childCount == 1 }
            assertFalse(activity.isFinishing)
            LocalServer.post("/stub/free", """{"ticket":"${crashCatch.values["recordId"]}"}""")
        } finally {
            retryCodes("")
        }
    }

    @Test
    fun retriedDispatchThatTheServersRefuseClosesThePlayScreen() {
        retryCodes("1001")
        val activity = startSession()
        PlayLaunch.freeSeat()
        LocalServer.post("/stub/maintenance", """{"on":"true"}""")
        try {
            button(kickOff(2), R.id.confirmTv).performClick()
            waitFor("the play screen to close") { activity.isFinishing }
        } finally {
            LocalServer.post("/stub/maintenance", """{"on":"false"}""")
            retryCodes("")
        }
    }
}
