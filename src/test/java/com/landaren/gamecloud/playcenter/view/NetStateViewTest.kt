/*
 * Builds a net-state bar on a plain activity, posts one stats snapshot to its view model and
 * checks the text and colour of each value field. Ping, bandwidth, fps and loss travel in
 * ProfileState's generic fields, and post() maps named arguments onto them. Every post is sticky
 * and is followed by an idle, so the bar has rendered before the asserts read it.
 */
package com.landaren.gamecloud.playcenter.view

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.notch.ProfileState
import app.util4.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.R

/**
 * The in-game net-state bar: the stats the stream reports, posted to the bar's state holder, and
 * how it shows them (units, level colours, the not-yet-measured ping).
 */
@RunWith(RobolectricTestRunner::class)
class NetStateViewTest {

    /**
     * The activity is built in a field initializer, so it already exists when the init block
     * creates the view.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val view: NetStateView

    init {
        // As CloudApplication.attachBaseContext does at start.
        AppUtils.setApplication(RuntimeEnvironment.getApplication())
        // The view is created only after the application has been set, in the order the comment
        // above describes.
        view = NetStateView(activity)
    }

    /**
     * The mapping is startTime for ping, flags for ping level, ratio for bandwidth in MB/s, level
     * for fps, enabled for the fps alert, score for loss and mode for loss level.
     */
    private fun post(ping: Long, pingLevel: Int, bandwidthMb: Float, fps: Int, fpsAlert: Boolean, loss: Double, lossLevel: Int) {
        view.viewModel.states.postSticky(ProfileState().apply {
            startTime = ping
            flags = pingLevel
            ratio = bandwidthMb
            level = fps
            enabled = fpsAlert
            score = loss
            mode = lossLevel
        })
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun text(id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun color(id: Int) = view.findViewById<TextView>(id).currentTextColor

    private fun resColor(id: Int) = ContextCompat.getColor(activity, id)

    @Test
    fun reportedStatsAreShownWithTheirUnitsAndLevelColours() {
        // 0.5 MB/s is shown as 512KB/s (0.5 × 1024). Ping level 2 expects the warn colour, loss
        // level 3 the error colour, and fps with no alert plain white.
        post(ping = 45, pingLevel = 2, bandwidthMb = 0.5f, fps = 58, fpsAlert = false, loss = 0.1, lossLevel = 3)

        assertEquals("45ms", text(R.id.tv_ping_value))
        assertEquals(resColor(R.color.function_warn), color(R.id.tv_ping_value))
        assertEquals("512KB/s", text(R.id.tv_band_value))
        assertEquals("58", text(R.id.tv_fps_value))
        assertEquals(resColor(R.color.white_alpha_100), color(R.id.tv_fps_value))
        // The expected text uses the same format call, so the decimal separator follows the
        // default locale.
        assertEquals("%.1f%%".format(0.1), text(R.id.tv_loss_value))
        assertEquals(resColor(R.color.function_error), color(R.id.tv_loss_value))
    }

    @Test
    fun anUnmeasuredPingShowsADashAndFastLinksAndFpsAlertsChangeTheFormat() {
        // Ping 0 counts as unmeasured: a dash in white despite level 3. 1 MB/s switches the unit
        // to MB/s with two decimals, the fps alert colours fps as an error, and loss level 0
        // expects the success colour.
        post(ping = 0, pingLevel = 3, bandwidthMb = 1f, fps = 20, fpsAlert = true, loss = 0.0, lossLevel = 0)

        assertEquals(" - ms", text(R.id.tv_ping_value))
        assertEquals(resColor(R.color.white), color(R.id.tv_ping_value))
        assertEquals("1.00MB/s", text(R.id.tv_band_value))
        assertEquals(resColor(R.color.function_error), color(R.id.tv_fps_value))
        assertEquals(resColor(R.color.function_success), color(R.id.tv_loss_value))
    }
}
