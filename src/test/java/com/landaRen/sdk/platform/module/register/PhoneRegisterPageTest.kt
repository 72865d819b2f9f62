/*
 * Checks that the phone registration page, opened by RegisterManager over a plain host activity,
 * sends a code request once the agreement box is ticked. MDKConfig's activity and game config are
 * set before the page is opened. The recorded start intent is replayed into an SdkActivity. The
 * test types the phone into the first EditText, clicks the first CheckBox and taps the get-code
 * button. It then polls the server's captcha stub until the stub answers for that phone.
 */
package com.landaRen.sdk.platform.module.register

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import com.landaRen.cloudgames.ys.R
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.config.GameConfig
import com.landaRen.sdk.platform.config.MDKConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.LocalServer

/**
 * The phone registration page as the platform's RegisterManager opens it over the game's activity.
 * The passport API is the stand-in server, which keeps the code it "sent" for a test to read.
 */
@RunWith(RobolectricTestRunner::class)
class PhoneRegisterPageTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Flattens a view tree depth-first, each parent before its children; a leaf view gives a
     * one-item list.
     */
    private fun views(view: View): List<View> =
        if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else listOf(view)

    @Test
    fun registerPageSendsTheCodeRequestOnceTheAgreementIsTicked() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        MDKConfig.getInstance().activity = host
        MDKConfig.getInstance().gameConfig = GameConfig("hk4e_cn", "app-key", "1")
        RegisterManager.getInstance().phoneRegister(host)
        // Running the main looper's queued work lets the page start be recorded before the intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(host).nextStartedActivity
        // The "model" extra names the page class that SdkActivity shows.
        assertEquals(NewPhoneRegisterActivity::class.java.name, started.getStringExtra("model"))
        val page = Robolectric.buildActivity(SdkActivity::class.java, started).setup().get()
        val all = views(page.window.decorView)
        all.filterIsInstance<EditText>()[0].setText("13800000000")
        all.filterIsInstance<CheckBox>().first().performClick()
        all.filterIsInstance<Button>().first { it.text == app.getString(R.string.input_get_code) }.performClick()
        // Loops while the captcha post throws, meaning the server has no code yet. Each round runs
        // the main looper so the page's callbacks can progress, fails with "timed out" once 60 000
        // ms have passed, and sleeps 50 ms. That allows roughly 1 200 rounds plus the time of the
        // posts.
        val deadline = System.currentTimeMillis() + 60_000
        while (runCatching { LocalServer.post("/stub/captcha", """{"mobile":"13800000000"}""") }.isFailure) {
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        }
        // The page must still be open after sending, not finishing.
        assertTrue(!page.isFinishing)
    }
}
