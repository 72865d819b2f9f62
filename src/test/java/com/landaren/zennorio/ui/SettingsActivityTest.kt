/*
 * Opens the settings activity and covers three switches or rows. The queue-vibration switch must
 * store its preference and emit one tracking point with old and new values. The compatible video
 * mode switch must turn on only after its dialog is confirmed. The area row must be visible.
 * Tracking points are captured through Tracker's listener, and the dialogs are answered by
 * clicking their cancel and confirm views after idling the main looper.
 */
package com.landaren.zennorio.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.config.Tracker
import app.dialog2.MessageRemarkDialog
import com.landaRen.cloudgames.ys.R
import com.landaren.sora.tracker.entities.TrackPointInfo
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.track.TrackMobileSettingInfo
import kotlinx.android.synthetic.main.activity_settings.clSetArea
import kotlinx.android.synthetic.main.activity_settings.scEnqueueVibrate
import kotlinx.android.synthetic.main.activity_settings.scVideoPipelineCompatible
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    @Test
    fun queueVibrationSwitchStoresItsValueAndReportsOldAndNew() {
        val points = mutableListOf<TrackPointInfo>()
        // The listener is set before the activity opens, so points sent during setup are caught
        // too; single() then fails unless exactly one settings point arrived.
        Tracker.setTrackListener(object : Tracker.TrackListener {
            override fun onTrackPoint(info: TrackPointInfo) { points.add(info) }
        })
        val activity = open()
        // Never set: vibration is on.
        assertTrue(activity.scEnqueueVibrate.isChecked)

        activity.scEnqueueVibrate.performClick()
        assertFalse(activity.scEnqueueVibrate.isChecked)
        // The default of true matters: a missing key would read as on, so false here shows that
        // the click wrote the value.
        assertFalse(SPUtils.getSharedPreferences().getBoolean("key_enqueue_vibrate_settings", true))
        val change = points.mapNotNull { it.logInfo?.cBody as? TrackMobileSettingInfo }.single()
        // The values are ints, 1 for on and 0 for off.
        assertEquals(1, change.old_queue_vibrate)
        assertEquals(0, change.new_queue_vibrate)
        // The other switches report their unchanged values on both sides.
        assertEquals(change.old_queue_keep_screen_on, change.new_queue_keep_screen_on)
    }

    @Test
    fun compatibleModeTurnsOnOnlyAfterTheDialogIsConfirmed() {
        val activity = open()
        val common = SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_COMMON)
        assertFalse(activity.scVideoPipelineCompatible.isChecked)

        activity.scVideoPipelineCompatible.performClick()
        // Idling runs the posted work, including showing the dialog, before the switch and dialog
        // are checked.
        shadowOf(Looper.getMainLooper()).idle()
        // The switch waits for the answer.
        assertFalse(activity.scVideoPipelineCompatible.isChecked)
        val ask = ShadowDialog.getLatestDialog() as MessageRemarkDialog
        ask.findViewById<TextView>(R.id.cancelTv)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.scVideoPipelineCompatible.isChecked)
        // Read with a default of false, so after cancel the flag is either unset or false.
        assertFalse(common.getBoolean("key_super_resolution_compatible", false))

        activity.scVideoPipelineCompatible.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as MessageRemarkDialog).findViewById<TextView>(R.id.confirmTv)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.scVideoPipelineCompatible.isChecked)
        assertTrue(common.getBoolean("key_super_resolution_compatible", false))
    }

    @Test
    fun theAreaRowShowsInABuildThatOffersAreas() {
        assertEquals(View.VISIBLE, open().clSetArea.visibility)
    }
}
