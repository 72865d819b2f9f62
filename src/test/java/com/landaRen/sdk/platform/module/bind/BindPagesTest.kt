package com.landaRen.sdk.platform.module.bind

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.landaRen.cloudgames.ys.R
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.callback.BindCallback
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.config.GameConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.config.MDKConfig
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
import org.robolectric.shadows.ShadowToast
import testsupport.LocalServer

/**
 * The bind pages as the platform's BindManager opens them over the game's activity: the safety
 * phone page, the email check before it, and the guest's phone bind. The passport API is the
 * stand-in server, which has no bind routes: every request there is refused.
 */
@RunWith(RobolectricTestRunner::class)
class BindPagesTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var host: Activity
    private val results = mutableListOf<String>()

    private val safePhoneCallback = object : BindSafePhoneCallback {
        override fun onSuccess() { results += "success" }
        override fun onFailed() { results += "failed" }
        override fun verifyEmailClose() { results += "closed" }
    }

    /** The game's activity and config, which the platform's init stores. */
    @Before
    fun gameActivity() {
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        MDKConfig.getInstance().activity = host
        MDKConfig.getInstance().gameConfig = GameConfig("hk4e_cn", "app-key", "1")
    }

    private fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        }
    }

    private fun views(view: View): List<View> =
        if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else listOf(view)

    private fun button(page: Activity, text: Int) =
        views(page.window.decorView).filterIsInstance<Button>().first { it.text == app.getString(text) }

    private fun inputs(page: Activity) = views(page.window.decorView).filterIsInstance<EditText>()

    /** A text control the user taps, such as an input's "get code". */
    private fun control(page: Activity, text: Int) =
        views(page.window.decorView).filterIsInstance<TextView>().first { it.isShown && it.text == app.getString(text) }

    /** The page's close icon: the first icon it shows. */
    private fun close(page: Activity) = views(page.window.decorView).filterIsInstance<ImageView>().first { it.isShown }

    private fun openPage(model: Class<*>): SdkActivity {
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(host).nextStartedActivity
        assertEquals(model.name, started.getStringExtra("model"))
        return Robolectric.buildActivity(SdkActivity::class.java, started).setup().get()
    }

    @Test
    fun safetyPhonePageAsksTheServerForACodeAndShowsItsRefusal() {
        BindManager.getInstance().bindSafePhone(safePhoneCallback, "1001", "token")
        val page = openPage(NewBindSafePhoneActivity::class.java)
        inputs(page)[0].setText("13800000000")
        click(button(page, R.string.input_get_code))
        waitFor { ShadowToast.getTextOfLatestToast() == "Not Found" }
        // No code was sent: the button keeps its first text and the page stays.
        button(page, R.string.input_get_code)
        assertFalse(page.isFinishing)
        assertTrue(results.isEmpty())
    }

    @Test
    fun safetyPhonePageChecksThePhoneAndTheCodeBeforeBinding() {
        BindManager.getInstance().bindSafePhone(safePhoneCallback, "1001", "token")
        val page = openPage(NewBindSafePhoneActivity::class.java)
        inputs(page)[0].setText("1380000")
        click(button(page, R.string.input_get_code))
        assertEquals(app.getString(R.string.invaild_phone), ShadowToast.getTextOfLatestToast())
        inputs(page)[0].setText("13800000000")
        inputs(page)[1].setText("123456")
        click(button(page, R.string.enter_game))
        assertEquals(app.getString(R.string.no_captcha), ShadowToast.getTextOfLatestToast())
        assertTrue(results.isEmpty())
    }

    @Test
    fun anAccountWithEmailChecksTheEmailFirstAndClosingReportsIt() {
        BindManager.getInstance().bindSafePhone(safePhoneCallback, "1001", "token", "a@example.com")
        val page = openPage(NewVerifyEmailActivity::class.java)
        click(control(page, R.string.get_code))
        waitFor { ShadowToast.getTextOfLatestToast() == "Not Found" }
        click(close(page))
        assertEquals(listOf("closed"), results)
        assertTrue(page.isFinishing)
    }

    @Test
    fun guestPhoneBindPageNeedsASentCodeAndClosingReportsFailure() {
        // A guest (type 3) is logged in.
        MDKConfig.getInstance().currentAccount = Account().apply { uid = "2001"; token = "guest-token"; type = 3 }
        var failure: String? = null
        BindManager.getInstance().guestBindPhone(object : BindCallback {
            override fun onSuccess(result: String?, uid: String?, token: String?) {}
            override fun onFailed(message: String?) { failure = message }
        })
        val page = openPage(NewGuestBindPhoneActivity::class.java)
        // Binding with a code the server never sent is refused before any request.
        inputs(page)[0].setText("13800000000")
        inputs(page)[1].setText("123456")
        click(button(page, R.string.bind))
        assertEquals(app.getString(R.string.no_captcha), ShadowToast.getTextOfLatestToast())
        click(close(page))
        assertEquals("bind failed", failure)
        assertTrue(page.isFinishing)
    }

    @Test
    fun guestBindNeedsTheGameActivity() {
        MDKConfig.getInstance().activity = null
        var failure: String? = null
        BindManager.getInstance().guestBindPhone(object : BindCallback {
            override fun onSuccess(result: String?, uid: String?, token: String?) {}
            override fun onFailed(message: String?) { failure = message }
        })
        assertEquals("please init first", failure)
        assertNull(shadowOf(host).nextStartedActivity)
    }
}
