/*
 * Robolectric tests for RadioSelectDialog, which builds one RadioButton per entry of items inside
 * a RadioGroup when it is shown. A click checks only that button, reports the entry to
 * itemListener and updates both selectedItem and the checked flags in items. Showing the same
 * dialog a second time must not add the buttons again. The test finds buttons by view ids 0 and 1,
 * which relies on each button taking its position in items as its id.
 */
package app.dialog2

import android.os.Looper
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import app.util4.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RadioSelectDialogTest {

    @Test
    fun listsItemsCheckedAsGivenAndAPickSelectsOnlyThatOne() {
        // The application is registered first, as the app does when it starts.
        AppUtils.setApplication(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val picked = mutableListOf<String>()
        val dialog = RadioSelectDialog(activity).apply {
            title = "Language"
            items = mutableListOf(
                RadioSelectDialog.RadioButtonItem("English", "en-us", true),
                RadioSelectDialog.RadioButtonItem("简体中文", "zh-cn", false)
            )
            // Collects the key of each entry the listener reports, in click order.
            itemListener = { picked += it.key }
        }
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()

        // Id 0 is the first entry and id 1 the second, matching their order in items.
        val english = dialog.findViewById<RadioButton>(0)!!
        val chinese = dialog.findViewById<RadioButton>(1)!!
        assertEquals("English", english.text.toString())
        // The starting checked state comes from each RadioButtonItem's third argument.
        assertTrue(english.isChecked)
        assertFalse(chinese.isChecked)

        // One click yields exactly one listener call, and the checked flag moves from the first
        // entry to the second.
        chinese.performClick()
        assertEquals(listOf("zh-cn"), picked)
        assertEquals("zh-cn", dialog.selectedItem!!.key)
        // The entries themselves are updated, not just the views: the old pick is unchecked in
        // items.
        assertFalse(dialog.items[0].checked)
        assertTrue(dialog.items[1].checked)
    }

    @Test
    fun showingTheDialogAgainListsEachItemOnce() {
        AppUtils.setApplication(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = RadioSelectDialog(activity).apply {
            items = mutableListOf(
                RadioSelectDialog.RadioButtonItem("English", "en-us", true),
                RadioSelectDialog.RadioButtonItem("简体中文", "zh-cn", false)
            )
        }
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        // Dismiss and show again on the same instance, which builds the button list a second time.
        dialog.dismiss()
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()

        // The group still holds 2 buttons, so a second show does not append onto the first list.
        assertEquals(2, (dialog.findViewById<RadioButton>(0)!!.parent as RadioGroup).childCount)
    }
}
