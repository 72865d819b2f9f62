/*
 * Checks two dialogs built by DialogFactory. createConfirmDialog gets a title, message, confirm
 * text, code and a back lambda; the test reads the texts from the shown dialog and presses back.
 * createDisconnectDialog gets only a code and fills in fixed texts. setUp prepares the
 * application, the locale and an activity before each test.
 */
package app.dialog

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.dialog2.BackHandlingActivity
import app.language.LocaleManager
import app.sdk.R
import app.util4.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogFactoryTest {

    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        AppUtils.setApplication(RuntimeEnvironment.getApplication())
        LocaleManager.init(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    /**
     * Reads a TextView's text by id; the !! throws if the layout lacks that view.
     */
    private fun text(d: BackHandlingActivity, id: Int) = d.findViewById<TextView>(id)!!.text.toString()

    @Test
    fun confirmDialogAddsTheCodeToTheMessageAndHidesCancelWithoutText() {
        val seen = mutableListOf<BackHandlingActivity>()
        // No cancel text is passed, and the cancel view is then GONE.
        val dialog = DialogFactory.createConfirmDialog(
            activity, title = "Oops", message = "Start failed", confirmText = "Retry", code = 42
        ) { seen += it; true }
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Oops", text(dialog, R.id.titleTv))
        // The code is appended to the message as " (code 42)".
        assertEquals("Start failed (code 42)", text(dialog, R.id.tv_message))
        assertEquals("Retry", text(dialog, R.id.confirmTv))
        assertEquals(View.GONE, dialog.findViewById<TextView>(R.id.cancelTv)!!.visibility)

        // Back goes to the caller's lambda with the dialog.
        dialog.onBackPressed()
        assertEquals(1, seen.size)
        assertSame(dialog, seen[0])
        // Back does not close the dialog here; the lambda, which returned true, is all that ran.
        assertTrue(dialog.isShowing)
    }

    @Test
    fun disconnectDialogHasFixedTextsAndOnlyExit() {
        val dialog = DialogFactory.createDisconnectDialog(activity, 7) { true }
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Disconnected", text(dialog, R.id.titleTv))
        // Code 7 is placed inside the fixed sentence, not appended.
        assertEquals("The connection was lost (code 7).", text(dialog, R.id.tv_message))
        assertEquals("Exit", text(dialog, R.id.confirmTv))
        assertEquals(View.GONE, dialog.findViewById<TextView>(R.id.cancelTv)!!.visibility)
    }
}
