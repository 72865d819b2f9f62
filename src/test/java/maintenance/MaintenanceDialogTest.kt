package maintenance

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.language.LocaleManager
import app.util4.AppUtils
import com.landaRen.cloudgames.ys.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        LocaleManager.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var confirmed = false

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
        assertFalse(confirmed)

        dialog.findViewById<TextView>(R.id.confirmTv)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(confirmed)
        assertFalse(dialog.isShowing)
    }
}
