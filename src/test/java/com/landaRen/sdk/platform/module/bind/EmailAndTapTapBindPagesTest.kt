/*
 * Checks the email and TapTap bind pages that BindManager starts from the game's activity. Before
 * each test, gameActivity installs a fresh activity and game config in MDKConfig. Each BindManager
 * call then starts an SdkActivity intent from that host. openPage idles the looper, takes the
 * intent, checks its "model" extra and builds the page. The tests read a page through the texts of
 * every view in its decor tree, and they tap the first matching TextView.
 */
package com.landaRen.sdk.platform.module.bind

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.GameConfig
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaren.zennorio.main.LoginDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.LocalServer

/**
 * The email (two passwords) and TapTap bind pages as the platform's BindManager opens them over
 * the game's activity: each page shows its texts; the TapTap page's bind opens the TapTap account page.
 */
@RunWith(RobolectricTestRunner::class)
class EmailAndTapTapBindPagesTest {

    /**
     * Replaced before every test; openPage reads the intents started from this activity.
     */
    private lateinit var host: Activity

    @Before
    fun gameActivity() {
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // BindManager starts its pages from this activity, so the pages' starts are recorded on
        // its shadow.
        MDKConfig.getInstance().activity = host
        MDKConfig.getInstance().gameConfig = GameConfig("hk4e_cn", "app-key", "1")
    }

    /**
     * Depth-first pre-order walk: a group comes before its children, and groups are kept in the
     * list, so filterIsInstance sees every view in tree order.
     */
    private fun views(view: View): List<View> =
        if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else listOf(view)

    private fun texts(page: Activity) = views(page.window.decorView).filterIsInstance<TextView>().map { it.text.toString() }

    /**
     * nextStartedActivity removes the oldest recorded start, so each BindManager call or tap that
     * starts a page must be matched by exactly one openPage.
     */
    private fun openPage(model: Class<*>): SdkActivity {
        // Idles first, so a start posted to the main thread has happened before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(host).nextStartedActivity
        // The intent names the page class in its "model" extra, and SdkActivity hosts that page.
        assertEquals(model.name, started.getStringExtra("model"))
        return Robolectric.buildActivity(SdkActivity::class.java, started).setup().get()
    }

    @Test
    fun emailBindPageShowsTheAccountBeingBound() {
        BindManager.getInstance().bindEmailDoublePwd()
        val page = openPage(BindEmailDoublePwdActivity::class.java)
        assertTrue(texts(page).any { it.startsWith("您正在绑定的邮箱账号") })
    }

    @Test
    fun tapTapBindPageOffersBindAndRegister() {
        // Only this test starts the server, because its account bind sends a request; the other
        // tests stop at checks made on the device.
        LocalServer.start()
        BindManager.getInstance().bindTaptap("mac", "kid")
        val page = openPage(BindTaptapActivity::class.java)
        val shown = texts(page)
        for (key in listOf("taptap_bind_tips", "taptap_bind", "registe_by_taptap")) {
            assertTrue(key, MDKTools.getString(key) in shown)
        }
        // Bind opens the TapTap account page: its account must log in before it is bound.
        views(page.window.decorView).filterIsInstance<TextView>().first { it.isShown && it.text == MDKTools.getString("taptap_bind") }.performClick()
        val account = openPage(TaptapBindAccountActivity::class.java)
        val bind = views(account.window.decorView).filterIsInstance<TextView>().first { it.text == MDKTools.getString("taptap_bind_confirm") }
        bind.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // With both fields empty, the bind is refused with the username_empty toast before any
        // request is made.
        assertEquals(MDKTools.getString("username_empty"), ShadowToast.getTextOfLatestToast())
        // Destructuring takes the first two EditTexts in tree order, user first, then password.
        val (user, password) = views(account.window.decorView).filterIsInstance<EditText>()
        user.setText("player@example.com")
        password.setText("secret")
        bind.performClick()
        // This toast comes from the server's answer, so the test polls until the reply has
        // arrived.
        LoginDriver.waitFor { ShadowToast.getTextOfLatestToast() == "no account has this phone or email" }
    }

    @Test
    fun tapTapPhoneBindPageChecksThePhoneBeforeAskingForACode() {
        BindManager.getInstance().bindTaptapbyPhone("mac", "kid", null)
        val page = openPage(TaptapBindPhoneActivity::class.java)
        val shown = texts(page)
        assertTrue(MDKTools.getString("taptap_tips_phone_bind") in shown)
        assertTrue(MDKTools.getString("enter_game") in shown)
        // Seven digits, which the page rejects as a phone before it asks for any code.
        views(page.window.decorView).filterIsInstance<EditText>()[0].setText("1380000")
        views(page.window.decorView).filterIsInstance<TextView>().first { it.isShown && it.text == MDKTools.getString("get_code") }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MDKTools.getString("invaild_phone"), ShadowToast.getTextOfLatestToast())
    }
}
