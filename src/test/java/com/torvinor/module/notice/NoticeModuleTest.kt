package com.torvinor.module.notice

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.abtest.AnnouncementManager
import com.landaren.combo.framework.ModulesManager
import com.landaren.gamecloud.torvinor.TorviNorManager
import com.torvinor.framework.base.SDKConfig
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.support.basewebview.js.JsBridge
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The combo notice module as the app reaches it: the game side sets the notice url through the
 * module's dispatcher, the home page opens announcements through AnnouncementManager, and the
 * page talks back through the MiHoYoSDKInvoke JS bridge. Notifications go out to TorviNorManager.
 */
@RunWith(RobolectricTestRunner::class)
class NoticeModuleTest {
    private val sent = mutableListOf<Pair<String, String>>()
    private val observer = object : TorviNorManager.TorviNorObserver() {
        override fun onUnitySend(message: String) {
            val json = JSONObject(message)
            sent.add(json.getString("event") to json.getString("params"))
        }
    }
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        // The notice page counts frames for as long as it shows; frames then run only as the clock moves (settle).
        ShadowChoreographer.setPaused(true)
        // The handler is one per process; dialogs of earlier tests' activities are gone.
        NoticeHandler.instance.dialogCache.clear()
        TorviNorManager.instance.setObserver(observer)
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The host activity of the SDK's dialogs (no code of this tree sets it; see the report).
        SDKConfig.instance.activity = activity
        ModulesManager.dispatchers()["notice"]!!.invoke("set_notice_url", "http://127.0.0.1:1/notice/index.html?auth_appid=announcement", -1)
    }

    @After
    fun tearDown() {
        TorviNorManager.instance.removeObserver(observer)
        NoticeHandler.instance.closeNotice()
        settle()
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun openAnnouncement(): NoticeDialog {
        AnnouncementManager.showAnnouncement(activity)
        settle()
        return NoticeHandler.instance.dialogCache.keys.single()
    }

    private fun NoticeDialog.post(method: String, data: String = "{}") {
        val bridge = shadowOf(webView.webView).getJavascriptInterface("MiHoYoSDKInvoke") as JsBridge
        bridge.postMessage("{\"method\":\"$method\",\"data\":$data}")
        settle()
    }

    @Test
    fun pageCloseMessageClosesTheAnnouncement() {
        val dialog = openAnnouncement()
        assertTrue(dialog.isShowing)
        dialog.post("close")
        assertFalse(dialog.isShowing)
        assertTrue(NoticeHandler.instance.dialogCache.isEmpty())
        assertTrue(sent.contains("uniwebview" to "uniwebview://close"))
    }

    @Test
    fun redPointReadOnTheOpenPageIsPassedOn() {
        val dialog = openAnnouncement()
        dialog.post("announceRedPoint", "{\"state\":\"false\"}")
        assertEquals(listOf("false"), sent.filter { it.first == "notice_red_point" }.map { it.second })
    }

    @Test
    fun openingWithoutARegionShowsTheErrorAndNoPage() {
        // No game server (region) is chosen: the notice page is refused.
        ModulesManager.dispatchers()["notice"]!!.invoke("show_notice", "{}", -1)
        settle()
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(NoticeHandler.instance.dialogCache.isEmpty())
        assertTrue(sent.contains("uniwebview" to "uniwebview://close"))
        assertEquals(NoticeUtils.getString("combo_notice_auth_key_failed"), ShadowToast.getTextOfLatestToast() ?: "")
        assertTrue(NoticeUtils.getString("combo_notice_auth_key_failed").isNotEmpty())
    }
}
