/*
 * Robolectric tests for LoadingNoticeDialog: it shows its title and content, back presses are
 * ignored until the close icon is visible, and a timeout tip replaces the shown title. RxJava's
 * computation scheduler is swapped for a manual TestScheduler, so the tip's delay passes only when
 * the test advances it. After each advance the main looper is idled so work posted there runs
 * before the views are read. The IO scheduler is made synchronous, and the plugins are reset after
 * each test.
 */
package app.dialog2

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.R
import app.util4.AppUtils
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LoadingNoticeDialogTest {

    private lateinit var activity: AppCompatActivity
    /**
     * Manual clock: time on it moves only through advanceTimeBy, so the timeout tip fires at
     * exactly the second the test chooses.
     */
    private val clock = TestScheduler()

    @Before
    fun setUp() {
        AppUtils.setApplication(RuntimeEnvironment.getApplication())
        // Every computation-scheduler timer, including the one behind showTimeoutTip, runs on the
        // manual clock instead of real time.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // IO work runs at once on the calling thread, so no background thread outlives a step of
        // the test.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // setup() takes the activity through create, start and resume, so a dialog can be shown on
        // it.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        // Restores the default schedulers so the handlers set above do not leak into other test
        // classes.
        RxJavaPlugins.reset()
    }

    @Test
    fun showsTitleAndContentAndOnlyTheCloseIconLetsBackClose() {
        val dialog = LoadingNoticeDialog(activity, title = "Connecting", content = "Please wait")
        dialog.show()
        // Runs the work the show posted to the main looper, so the dialog's views exist before
        // findViewById.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Connecting", dialog.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        assertEquals("Please wait", dialog.findViewById<TextView>(R.id.tv_content)!!.text.toString())

        // While the close icon is hidden, a back press leaves the dialog showing.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)

        // Once the close icon is visible, the same back press dismisses the dialog.
        dialog.setCloseVisible(true)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.iv_loading_close)!!.visibility)
        dialog.onBackPressed()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun timeoutTipReplacesTheTitleAndItsButtonRunsTheAction() {
        val dialog = LoadingNoticeDialog(activity, title = "Connecting")
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        var ran = false
        // Asks for the tip after 5 seconds on the manual clock; the lambda records that the button
        // ran it.
        dialog.showTimeoutTip(5, "Taking longer than usual", "Retry") { ran = true }

        // At 4 of the 5 seconds the tip must not have fired yet.
        clock.advanceTimeBy(4, TimeUnit.SECONDS)
        // Lets anything the timer posted to the main thread run before the title is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Connecting", dialog.findViewById<TextView>(R.id.tv_title)!!.text.toString())

        // This brings the total to 5 seconds, the moment the tip is due.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Taking longer than usual", dialog.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        // getTitleText keeps the constructor title.
        assertEquals("Connecting", dialog.getTitleText())
        // The timeout button carries the given label and is made visible by the tip.
        val button = dialog.findViewById<TextView>(R.id.btn_timeout)!!
        assertEquals(View.VISIBLE, button.visibility)
        assertEquals("Retry", button.text.toString())
        button.performClick()
        assertTrue(ran)
        // Running the action does not close the dialog.
        assertTrue(dialog.isShowing)
    }
}
