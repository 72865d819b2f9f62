package com.landaren.zennorio.main

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import com.landaRen.cloudgames.ys.R
import com.landaRen.sdk.platform.SdkActivity
import com.landaren.zennorio.app.AppTour
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration
import testsupport.LocalServer

/** Drives the app as a player does: from its start to the main screen and its login page. */
object LoginDriver {

    private val app get() = RuntimeEnvironment.getApplication()

    fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(50)
        }
    }

    fun views(view: View): List<View> =
        if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else listOf(view)

    fun button(page: Activity, text: Int) =
        views(page.window.decorView).filterIsInstance<Button>().first { it.text == app.getString(text) }

    fun inputs(page: Activity) = views(page.window.decorView).filterIsInstance<EditText>()

    fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    /** The app from its start to its main screen, which opens the platform's login page by itself. */
    fun openMainScreenAndLoginPage(): Pair<Activity, SdkActivity> {
        val screens = AppTour.run(maxScreens = 4, pictures = File("target/screens-login")).map { it.activity }
        return screens[2] as MiHoYoCloudMainActivity to screens[3] as SdkActivity
    }

    /** The app from its start to its main screen, the player logged in there by [phone]: the main screen's controller (for Home and back). */
    fun mainScreenLoggedIn(phone: String): ActivityController<out Activity> {
        val screens = AppTour.run(maxScreens = 4, pictures = File("target/screens-login"))
        logIn(screens[2].activity, screens[3].activity as SdkActivity, phone)
        // The screens that finished (the splash, the agreement, the login page) stop, as Android stops them.
        screens.filter { it.activity.isFinishing }.forEach { it.controller.pause().stop() }
        return screens[2].controller
    }

    /** Asks for a captcha on the phone login page (its get-code button) and reads the one the passport "sent" (its SMS). */
    fun captchaFor(page: SdkActivity, phone: String, getCode: Int = R.string.input_get_code): String {
        views(page.window.decorView).filterIsInstance<CheckBox>().single().performClick()
        inputs(page)[0].setText(phone)
        button(page, getCode).performClick()
        var code = ""
        waitFor {
            val answer = JSONObject(LocalServer.post("/stub/captcha", """{"mobile":"$phone"}"""))
            code = answer.optJSONObject("data")?.optString("captcha").orEmpty()
            code.isNotEmpty()
        }
        return code
    }

    /** Logs in on the phone page with the captcha sent and waits for the main screen to show the player. */
    fun logIn(main: Activity, page: SdkActivity, phone: String) {
        inputs(page)[1].setText(captchaFor(page, phone))
        button(page, R.string.enter_game).performClick()
        waitFor { shown(main, R.id.userInfoLayout) }
    }
}
