/*
 * Robolectric tests for MessageRemarkDialog, which is configured through its properties before
 * show(). One test checks that the title, message and confirm label reach their views, that the
 * hidden cancel button and a blank remark are GONE, and that confirm runs onConfirm and dismisses.
 * The other checks that cancel runs onCancel alone and also dismisses. After each show or click,
 * the main looper is idled so posted work finishes before the assertions.
 */
package app.dialog2

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.util4.AppUtils
import com.landaRen.cloudgames.ys.R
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

@RunWith(RobolectricTestRunner::class)
class MessageRemarkDialogTest {

    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        // As CloudApplication does on start.
        AppUtils.setApplication(RuntimeEnvironment.getApplication())
        // A resumed activity is the host window the dialog needs.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @Test
    fun showsItsTextsAndConfirmRunsTheActionAndCloses() {
        var confirmed = false
        // All properties are set before show(), the point where they are read into the views.
        val dialog = MessageRemarkDialog(activity).apply {
            title = "Update"
            message = "A new version is ready"
            confirmText = "Restart"
            // cancelVisible = false must leave the cancel view GONE.
            cancelVisible = false
            onConfirm = { confirmed = true }
        }
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Update", dialog.findViewById<TextView>(R.id.titleTv)!!.text.toString())
        assertEquals("A new version is ready", dialog.findViewById<TextView>(R.id.tv_message)!!.text.toString())
        assertEquals("Restart", dialog.findViewById<TextView>(R.id.confirmTv)!!.text.toString())
        assertEquals(View.GONE, dialog.findViewById<TextView>(R.id.cancelTv)!!.visibility)
        // A blank remark keeps its view out of the layout.
        assertEquals(View.GONE, dialog.findViewById<TextView>(R.id.tv_remark)!!.visibility)

        // Confirm is clicked and the looper idled, because the dismissal may be posted.
        dialog.findViewById<TextView>(R.id.confirmTv)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(confirmed)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun cancelRunsTheCancelActionOnly() {
        var confirmed = false
        var cancelled = false
        val dialog = MessageRemarkDialog(activity).apply {
            message = "Leave the queue?"
            onConfirm = { confirmed = true }
            onCancel = { cancelled = true }
        }
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()

        // Cancel must run onCancel, skip onConfirm and still dismiss.
        dialog.findViewById<TextView>(R.id.cancelTv)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(cancelled)
        assertFalse(confirmed)
        assertFalse(dialog.isShowing)
    }
}
