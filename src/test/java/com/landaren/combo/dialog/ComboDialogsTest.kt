/*
 * Checks the combo's loading dialog, two-button dialog and confirm screen, each shown over a bare
 * activity. Every test reads the shown texts by walking the window's view tree, then clicks the
 * buttons and records which callback answered, in order. The confirm screen is a separate
 * activity, so its test first takes the intent that the confirm call started and builds that
 * screen from it.
 */
package com.landaren.combo.dialog

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.landaren.combo.ConfirmActivity
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.torvinor.module.platform.CommonUIManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The combo's loading and two-button dialogs and its confirm screen over an activity: each shows its texts. */
@RunWith(RobolectricTestRunner::class)
class ComboDialogsTest {

    /**
     * JUnit 4 makes a new test-class instance for each test method, so each test gets a fresh host
     * activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Walks the tree depth-first, listing a parent before its children, so texts come out in
     * layout order; the exact list check in the confirm test relies on that order.
     */
    private fun views(view: View): List<View> =
        if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else listOf(view)

    @Test
    fun loadingDialogShowsTheTextSetBeforeAndAfterItOpens() {
        val dialog = ProgressDialog(activity)
        dialog.setLoadingText("Loading")
        dialog.show()
        // A lambda, so each call walks the views again; the second check then sees text that was
        // set after show().
        val texts = { views(dialog.window!!.decorView).filterIsInstance<TextView>().map { it.text.toString() } }
        assertTrue("Loading" in texts())
        dialog.setLoadingText("Almost there")
        assertTrue("Almost there" in texts())
        assertFalse(shadowOf(dialog).isCancelable)
    }

    @Test
    fun twoButtonDialogShowsItsTextsAndHandsOnTheButtons() {
        val clicks = mutableListOf<String>()
        val dialog = TwoButtonDialog(activity, object : TwoButtonDialog.OnClickListener {
            override fun onLeftButtonClick() { clicks += "left" }
            override fun onRightButtonClick() { clicks += "right" }
        }, "Title", "Content", "Cancel", "OK")
        dialog.show()
        val shown = views(dialog.window!!.decorView).filterIsInstance<TextView>()
        assertTrue(shown.map { it.text.toString() }.containsAll(listOf("Title", "Content", "Cancel", "OK")))
        // OK is clicked before Cancel, so the expected list of right then left ties OK to the
        // right callback and Cancel to the left, as the constructor's text order has it.
        shown.filterIsInstance<Button>().first { it.text == "OK" }.performClick()
        shown.filterIsInstance<Button>().first { it.text == "Cancel" }.performClick()
        assertEquals(listOf("right", "left"), clicks)
    }

    @Test
    fun confirmScreenOpensWithItsTextsAndHandsOnBackAndTheButtons() {
        val clicks = mutableListOf<String>()
        CommonUIManager.showDefaultConfirm("Title", "Cancel", "OK", object : CommonUIManager.IConfirmAction {
            override fun onLeftButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) { clicks += "left" }
            override fun onRightButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
                clicks += "right"
                // Closes the confirm screen by its UI name; the isFinishing check at the end
                // depends on this call.
                ReplaceableUIManager.closeUserInterface("Common.Confirm")
            }
            override fun onBackPressed() { clicks += "back" }
        })
        // Robolectric only records the start of the confirm screen, so the test builds that
        // activity from the recorded intent.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ConfirmActivity::class.java.name, started.component!!.className)
        val page = Robolectric.buildActivity(ConfirmActivity::class.java, started).setup().get()
        val shown = views(page.window.decorView).filterIsInstance<TextView>()
        assertEquals(listOf("Title", "Cancel", "OK"), shown.map { it.text.toString() })
        // Back is pressed before OK, which gives the expected order of back, then right.
        @Suppress("DEPRECATION") page.onBackPressed()
        shown.filterIsInstance<Button>().first { it.text == "OK" }.performClick()
        assertEquals(listOf("back", "right"), clicks)
        assertTrue(page.isFinishing)
    }
}
