/*
 * Clicks the settings, consumption record and about entries on the user info screen in turn and
 * records which activity class each click starts.
 */
package com.landaren.zennorio.ui

import android.view.View
import kotlinx.android.synthetic.main.activity_user_info.llAbout
import kotlinx.android.synthetic.main.activity_user_info.llConsumeRecord
import kotlinx.android.synthetic.main.activity_user_info.llSettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserInfoActivityTest {

    @Test
    fun entriesOpenSettingsRecordsAndAbout() {
        val activity = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        val opened = mutableListOf<String?>()
        for (entry in listOf<View>(activity.llSettings, activity.llConsumeRecord, activity.llAbout)) {
            entry.performClick()
            // nextStartedActivity removes the intent it returns, so each pass reads only what its
            // own click started; a click that starts nothing adds null and the list comparison
            // fails.
            opened.add(shadowOf(activity).nextStartedActivity?.component?.className)
        }
        assertEquals(
            listOf(SettingsActivity::class.java.name, ConsumeListActivity::class.java.name, AboutActivity::class.java.name),
            opened
        )
    }
}
