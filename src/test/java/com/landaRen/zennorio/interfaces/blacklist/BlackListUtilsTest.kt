/*
 * Checks BlackListUtils' dialogs and its stored blacklist flag on a Robolectric AppCompatActivity.
 * setUp registers the application, initialises LocaleManager for the English strings and resets
 * the flag to false, so every test starts unblocked. The dialog tests idle the main looper after
 * showing a dialog and after each click, so posted work finishes first. They then read the title,
 * message and buttons by resource id and check which callback ran and whether the dialog is still
 * showing.
 */
package com.landaren.zennorio.interfaces.blacklist

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.language.LocaleManager
import app.util4.AppUtils
import com.landaRen.cloudgames.ys.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BlackListUtilsTest {

    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        // As CloudApplication does on start.
        AppUtils.setApplication(RuntimeEnvironment.getApplication())
        LocaleManager.init(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        BlackListUtils.setInBlackList(false)
    }

    @Test
    fun noticeShowsTheFixedTextAndConfirmPassesItOn() {
        var passed: String? = null
        val dialog = BlackListUtils.show(activity) { passed = it }
        shadowOf(Looper.getMainLooper()).idle()

        val message = dialog.findViewById<TextView>(R.id.tv_message)!!.text.toString()
        assertEquals("Account restricted", dialog.findViewById<TextView>(R.id.titleTv)!!.text.toString())
        assertEquals("This account has been restricted from using the service.", message)

        // A back press leaves the notice showing, so only the confirm button closes it.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)

        dialog.findViewById<TextView>(R.id.confirmTv)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The confirm callback receives exactly the text shown in the message view.
        assertEquals(message, passed)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun serverMessageDialogCancelRunsOnlyCancel() {
        var confirmed = false
        var cancelled = false
        val dialog = BlackListUtils.showDialog(activity, "Banned until tomorrow", { confirmed = true }, { cancelled = true })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Banned until tomorrow", dialog.findViewById<TextView>(R.id.tv_message)!!.text.toString())

        // Cancel runs only the cancel callback and dismisses the dialog; the confirm callback
        // stays unrun.
        dialog.findViewById<TextView>(R.id.cancelTv)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(cancelled)
        assertFalse(confirmed)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun flagSurvivesInPreferencesAndSurveyCheckCompletesAtOnce() {
        // With the flag set, the survey check calls its completion callback synchronously and
        // never calls the need-do callback.
        BlackListUtils.setInBlackList(true)
        assertTrue(BlackListUtils.isInBlackList())
        var needDo = false
        var complete = false
        BlackListUtils.checkInputSurvey(activity, "err", "text", "uid", { needDo = true }, { complete = true })
        assertTrue(complete)
        assertFalse(needDo)
    }
}
