/*
 * Opens the real-person change page the way navigate() does, from a plain host activity and with
 * an empty PhoneLoginEntity. MDKConfig's activity and game config are set first. The test checks
 * that the notice text is visible, and that tapping finish with no name entered shows the
 * name_empty toast.
 */
package com.landaRen.sdk.platform.module.shiren.modify

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.GameConfig
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The real-person change page, opened as its navigate() opens it over an activity of the SDK. */
@RunWith(RobolectricTestRunner::class)
class ModifyRealPeoplePageTest {

    /**
     * Depth-first flattening of the view tree, each parent listed before its children.
     */
    private fun views(view: View): List<View> =
        if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else listOf(view)

    @Test
    fun pageShowsItsTextsAndAsksForTheName() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        MDKConfig.getInstance().activity = host
        MDKConfig.getInstance().gameConfig = GameConfig("hk4e_cn", "app-key", "1")
        ModifyRealPeopleActivity.navigate(host, PhoneLoginEntity())
        // Under Robolectric, navigate() only records the start intent, so the test builds the
        // SdkActivity from it itself.
        val started = shadowOf(host).nextStartedActivity
        val page = Robolectric.buildActivity(SdkActivity::class.java, started).setup().get()
        // Only shown TextViews are kept, so a hidden view with the same text cannot match.
        val shown = views(page.window.decorView).filterIsInstance<TextView>().filter { it.isShown }
        assertTrue(shown.any { it.text == MDKTools.getString("realname_notice") })
        shown.first { it.text == MDKTools.getString("realname_button_finish") }.performClick()
        // Runs queued main-looper work so any toast the click posts exists before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MDKTools.getString("name_empty"), ShadowToast.getTextOfLatestToast())
    }
}
