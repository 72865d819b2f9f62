/*
 * Tests the permission alert page. `showPermissionAlert` does not draw anything on the host
 * itself: it starts `AlertActivity`, and the test gets that intent from the host's shadow. It then
 * builds the page from the intent, so the page gets the same extras. The test finds the buttons on
 * the page and clicks them. The `IAlertAction` methods log each user choice, and the test compares
 * that log.
 */
package com.torvinor.framework.view

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.landaren.combo.AlertActivity
import com.landaren.combo.interf.INormalCallback
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The SDK's alert page ("Common.Alert") as the permission prompt opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ComboApplication::class)
class PermissionAlertTest {

    /**
     * Collects every Button under a view depth-first, in child order; the view tree is walked from
     * the window's decor view.
     */
    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun alertShowsNoticeAndHandsTheUserChoiceBack() {
        val choices = mutableListOf<String>()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PermissionViewUtils.showPermissionAlert("Allow the microphone", "Settings", false, object : PermissionViewUtils.IAlertAction {
            override fun onCloseButtonClick(args: JSONObject?, callback: INormalCallback?) {
                choices += "close"
            }

            override fun onConfirmButtonClick(args: JSONObject?, callback: INormalCallback?) {
                choices += "confirm"
            }

            override fun onBackPressed() {
                choices += "back"
            }
        })
        // The alert arrives as an activity-start intent on the host; reading it off the shadow
        // also takes it out of the queue.
        val started = shadowOf(host).nextStartedActivity
        assertEquals(AlertActivity::class.java.name, started.component!!.className)
        val page = Robolectric.buildActivity(AlertActivity::class.java, started).setup().get()
        // Without a close button only the confirm button shows.
        val shown = buttons(page.window.decorView)
        assertEquals(listOf("Settings"), shown.map { it.text.toString() })
        // single() fails unless there is exactly one button, so a close button that showed would
        // also fail here.
        shown.single().performClick()
        @Suppress("DEPRECATION")
        page.onBackPressed()
        // Only confirm and back are logged, in the order they happened; any close callback would
        // have added a third entry.
        assertEquals(listOf("confirm", "back"), choices)
    }
}
