package com.landaren.zennorio.app

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import zennorio.launch.ZennoRioConfig
import java.io.File
import java.time.Duration

/**
 * Starts the app as Android does (the manifest's application, then its MAIN/LAUNCHER activity) and
 * follows each screen that the app opens by itself; on the first-run agreement screen it taps Agree, as a
 * user does. Each screen is printed (activity and the texts
 * it shows, with any dialog on top) and drawn to a PNG in [pictures].
 */
object AppTour {

    class Screen(val activity: Activity, val texts: List<String>, val dialogTexts: List<String>, val controller: ActivityController<out Activity>)

    fun run(maxScreens: Int, pictures: File, waitPerScreen: Duration = Duration.ofSeconds(8)): List<Screen> {
        val app = RuntimeEnvironment.getApplication()
        // A new process holds no dispatch of an earlier test's launch (the main screen would start its game).
        ZennoRioConfig.resetDispatchInfo()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val screens = mutableListOf<Screen>()
        pictures.mkdirs()
        while (intent != null && screens.size < maxScreens) {
            val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            val controller = Robolectric.buildActivity(type, intent).setup()
            val activity = controller.get()
            var next = waitForNextScreen(activity, waitPerScreen)
            val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            val screen = Screen(activity, textsOf(activity.window.decorView), dialog?.let { textsOf(it.window!!.decorView) } ?: emptyList(), controller)
            screens += screen
            println("== screen ${screens.size}: ${type.name}")
            println("   texts: ${screen.texts}")
            if (dialog != null) println("   dialog: ${screen.dialogTexts}")
            draw(activity.window.decorView, File(pictures, "%02d-%s.png".format(screens.size, type.simpleName)))
            dialog?.let { draw(it.window!!.decorView, File(pictures, "%02d-%s-dialog.png".format(screens.size, type.simpleName))) }
            if (next == null) {
                // A screen that waits for the user's consent (the first-run agreement) gets the tap a user gives.
                findText(activity.window.decorView, consent)?.let {
                    println("   tap: ${consent}")
                    it.performClick()
                    next = waitForNextScreen(activity, waitPerScreen)
                }
            }
            intent = next
        }
        return screens
    }

    /** Runs the main looper (and the real time that network replies take) until the activity opens another screen. */
    private fun waitForNextScreen(activity: Activity, wait: Duration): Intent? {
        val shadowApp = shadowOf(activity.application)
        val deadline = System.nanoTime() + wait.toNanos()
        while (System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            (shadowOf(activity).nextStartedActivity ?: shadowApp.nextStartedActivity)?.let { return it }
            Thread.sleep(100)
        }
        return null
    }

    private const val consent = "Agree"

    private fun findText(view: View, text: String): View? = when {
        !view.isShown -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    fun textsOf(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun draw(view: View, file: File) {
        if (view.width <= 0 || view.height <= 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   picture: $file")
    }

    fun showing(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
}
