/*
 * Checks MaintenanceDialog as it runs through the popup queue. It covers the default texts,
 * confirm as the only way out, a new notice after PopupManager.reset closes the old one, and a
 * normal popup queued behind the notice. Each test sets the application on AppUtils and
 * LocaleManager and builds a resumed activity. After every show, click or dismiss, the test idles
 * the main looper, so posted work runs before the asserts look at the dialogs.
 */
package maintenance

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.language.LocaleManager
import app.popup.PopupManager
import app.popup.PriorityPopup
import app.util4.AppUtils
import com.landaRen.cloudgames.ys.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MaintenanceDialogTest {

    @Test
    fun fallbackNoticeShowsTheDefaultTextsAndOnlyConfirmLeavesIt() {
        // As CloudApplication does on start.
        AppUtils.setApplication(RuntimeEnvironment.getApplication())
        // The English texts asserted below are resolved only after LocaleManager is initialised.
        LocaleManager.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var confirmed = false

        // The callback only records that confirm ran.
        MaintenanceDialog.showDialog(activity) { confirmed = true }
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Maintenance", dialog.findViewById<TextView>(R.id.titleTv)!!.text.toString())
        assertEquals(
            "The service is under maintenance. Please come back later.",
            dialog.findViewById<TextView>(R.id.tv_message)!!.text.toString()
        )

        // Back does not close it: confirm is the only way out.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        // Pressing back neither closed the dialog nor ran the confirm callback.
        assertFalse(confirmed)

        // A confirm click must both run the callback and dismiss the dialog.
        dialog.findViewById<TextView>(R.id.confirmTv)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(confirmed)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aNoticeClosedByARestartOfTheMainScreenShowsAgainWhenItIsDueAgain() {
        AppUtils.setApplication(RuntimeEnvironment.getApplication())
        LocaleManager.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        MaintenanceDialog.showDialog(activity) {}
        shadowOf(Looper.getMainLooper()).idle()
        val first = ShadowDialog.getLatestDialog()
        assertTrue(first.isShowing)

        // The main screen restarts (MiHoYoCloudMainActivity.restart): its popups are closed.
        PopupManager.reset()
        // reset closes the notice that is showing.
        assertFalse(first.isShowing)

        MaintenanceDialog.showDialog(activity) {}
        shadowOf(Looper.getMainLooper()).idle()
        val again = ShadowDialog.getLatestDialog()
        // The second show builds a new dialog instead of reopening the closed one.
        assertNotSame(first, again)
        assertTrue(again.isShowing)
        // Confirming here keeps the notice from staying up after the test.
        again.findViewById<TextView>(R.id.confirmTv)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aPopupClosedWhileItWaitsBehindTheNoticeNeverShowsAndTheNoticeStays() {
        AppUtils.setApplication(RuntimeEnvironment.getApplication())
        LocaleManager.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        MaintenanceDialog.showDialog(activity) {}
        shadowOf(Looper.getMainLooper()).idle()
        val notice = ShadowDialog.getLatestDialog()

        // A popup of normal priority waits behind the notice and is closed before its turn.
        val waiting = PriorityPopup(activity).apply { message = "Later" }
        // With the notice showing, this popup has to wait its turn instead of appearing.
        waiting.show()
        shadowOf(Looper.getMainLooper()).idle()
        waiting.dismiss()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(waiting.isShowing)
        assertTrue(notice.isShowing)
        // Dismissing the waiting popup leaves the notice as the manager's showing popup.
        assertSame(notice, PopupManager.getShowingPopup())
        notice.findViewById<TextView>(R.id.confirmTv)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(notice.isShowing)
    }
}
