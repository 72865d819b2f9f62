/*
 * Checks the reconnect dialog's countdown and its title. The first test shows attempt 1 of 3,
 * reads the seconds shown and moves the main looper to one second before the end, then past it.
 * The second test calls startCountdown with -1 and 5 and expects the plain title and a count from
 * 1 to 5.
 */
package app.dialog

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.language.LocaleManager
import app.sdk.R
import app.util4.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AutoReconnectDialogTest {

    @Test
    fun countsDownTwentySecondsWithTheAttemptInTheTitleThenCloses() {
        AppUtils.setApplication(RuntimeEnvironment.getApplication())
        LocaleManager.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Built with 3, the total shown in the title.
        val dialog = AutoReconnectDialog(activity, 3)
        dialog.show()
        val looper = shadowOf(Looper.getMainLooper())
        // Runs the work the dialog posts on showing, so the title and timer hold text before they
        // are read.
        looper.idle()

        val timer = dialog.findViewById<TextView>(R.id.countDownTimer)!!
        assertEquals("Reconnecting (1/3)", dialog.findViewById<TextView>(R.id.titleTv)!!.text.toString())
        // The spinner's frames let Robolectric's idle move the clock a little, so the count is
        // read rather than assumed to be exactly 20 here.
        val left = timer.text.toString().removeSuffix("s").toLong()
        // The message argument prints the value that was read if the range check fails.
        assertTrue("$left", left in 15..20)

        // For example, if 18s shows, idling 17 seconds leaves "1s" with the dialog up, and the
        // last second closes it.
        looper.idleFor(Duration.ofSeconds(left - 1))
        assertEquals("1s", timer.text.toString())
        assertTrue(dialog.isShowing)

        looper.idleFor(Duration.ofSeconds(1))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun negativeCountShowsThePlainNotice() {
        AppUtils.setApplication(RuntimeEnvironment.getApplication())
        LocaleManager.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = AutoReconnectDialog(activity, 3)
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        // -1 gives the plain title without the attempt numbers; the timer then shows at most 5
        // seconds.
        dialog.startCountdown(-1, 5)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Reconnecting…", dialog.findViewById<TextView>(R.id.titleTv)!!.text.toString())
        val left = dialog.findViewById<TextView>(R.id.countDownTimer)!!.text.toString().removeSuffix("s").toInt()
        assertTrue("$left", left in 1..5)
    }
}
