/*
 * Opens the explanation screen, checks two question texts against their localized strings, and
 * feeds the cutout callback a rectangle to check the container's padding.
 */
package com.landaren.zennorio.ui

import android.graphics.Rect
import app.language.LocaleManager
import kotlinx.android.synthetic.main.activity_understand.rlContentContainer
import kotlinx.android.synthetic.main.activity_understand.tvQ1
import kotlinx.android.synthetic.main.activity_understand.tvQ3
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnderstandActivityTest {

    @Test
    fun showsTheQuestionsAndPadsContentOnTheCutoutSide() {
        val activity = Robolectric.buildActivity(UnderstandActivity::class.java).setup().get()
        assertEquals(LocaleManager.getText("setting_understand_content_q1"), activity.tvQ1.text.toString())
        assertEquals(LocaleManager.getText("setting_understand_content_q3"), activity.tvQ3.text.toString())

        // A cutout in the left half pads the left side by its width only.
        activity.onLiuhaiRectChange(Rect(0, 0, 80, 40))
        // Rect(0, 0, 80, 40) spans x 0 to 80, so the left padding is its width, 80, and the right
        // padding stays 0.
        assertEquals(80, activity.rlContentContainer.paddingLeft)
        assertEquals(0, activity.rlContentContainer.paddingRight)
    }
}
