/*
 * Checks the image notice dialog's buttons and back handling. In the first test the constructor's
 * texts land in the title, description and button, confirm calls onConfirm and leaves the dialog
 * up, and the close icon dismisses it. In the second, closeable = false hides the icon. Back is
 * ignored while backCancelable is false; once it is true, back closes the dialog only when
 * canDismiss returns false.
 */
package app.dialog2

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.R
import app.util4.AppUtils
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
class ImageNoticeDialogTest {

    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        AppUtils.setApplication(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @Test
    fun showsItsTextsAndTheButtonRunsConfirmWithoutClosing() {
        var confirmed = 0
        val dialog = ImageNoticeDialog(activity, R.drawable.bg_dialog, "Paid", "Coins added", "OK")
        // Counts calls so the test can tell the button ran confirm exactly once.
        dialog.onConfirm = { confirmed++ }
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Paid", dialog.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        assertEquals("Coins added", dialog.findViewById<TextView>(R.id.tv_desc)!!.text.toString())
        assertEquals("OK", dialog.findViewById<TextView>(R.id.csbt_ensure)!!.text.toString())

        dialog.findViewById<TextView>(R.id.csbt_ensure)!!.performClick()
        assertEquals(1, confirmed)
        // Confirm leaves closing to its action; the close icon closes.
        assertTrue(dialog.isShowing)
        dialog.findViewById<ImageView>(R.id.iv_close)!!.performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun notCloseableHidesTheIconAndBackObeysBackCancelableAndCanDismiss() {
        // The icon is hidden by closeable = false. backCancelable is set after construction but
        // before show.
        val dialog = ImageNoticeDialog(activity, R.drawable.bg_dialog, "T", "D", "OK", closeable = false)
        dialog.backCancelable = false
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, dialog.findViewById<ImageView>(R.id.iv_close)!!.visibility)

        // With backCancelable false, back leaves the dialog showing.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)

        dialog.backCancelable = true
        dialog.canDismiss = { true }
        // With canDismiss returning true, back still leaves the dialog showing.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)

        dialog.canDismiss = { false }
        // Only this setup closes it: backCancelable true and canDismiss returning false.
        dialog.onBackPressed()
        assertFalse(dialog.isShowing)
    }
}
