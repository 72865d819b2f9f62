/*
 * Tests the agreement the app asks for at startup, with `LocalServer` started once per class. One
 * path is `SdkLoginManager.callUserAgreement`, the other is `uaModule().showWithParams`. Either
 * one starts `ProtocolActivity` from the host. The test builds that page from the started intent
 * and clicks its buttons by their text, and it compares the states or events logged in callback
 * order. Two tests call `callUserAgreement` a second time and expect it to answer at once with no
 * page, since the player has already agreed.
 */
package com.torvinor.module.ua

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.util4.AppUtils
import com.landaren.combo.MHYCombo
import com.landaren.gamecloud.torvinor.SdkLoginManager
import com.landaren.combo.interf.IUAModule
import com.torvinor.openapi.ComboApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import testsupport.LocalServer

/** The agreement the app asks for at its start, through the SDK's agreement module. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ComboApplication::class)
class UserAgreementFlowTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    /**
     * Carries an env field; `paramsWithoutEnvironmentSkipTheAgreement` shows that params without
     * it skip the agreement.
     */
    private val params = """{"env":"0","language":"zh-cn","game_biz":"hk4e_cn"}"""

    /**
     * Logs the name of each callback in the order it is called, so tests can compare the whole
     * sequence.
     */
    private class Recorder : IUAModule.IUACallback {
        val events = mutableListOf<String>()
        override fun onAccept() {
            events += "accept"
        }

        override fun onRefuse() {
            events += "refuse"
        }

        override fun onSkip(params: String) {
            events += "skip"
        }

        override fun onShown() {
            events += "shown"
        }
    }

    /** Shows the agreement over a host activity and opens the page it starts. */
    private fun showAgreement(callback: Recorder): Activity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The module's show call starts the agreement page as an activity; the host's shadow holds
        // the intent for that start.
        MHYCombo.uaModule()!!.showWithParams(params, callback)
        val started = shadowOf(host).nextStartedActivity
        assertEquals(ProtocolActivity::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(ProtocolActivity::class.java, started).setup().get()
    }

    /**
     * Searches the page depth-first for a Button whose text matches exactly; if there is none, the
     * !! throws and the test fails.
     */
    private fun button(page: Activity, text: String): Button {
        fun find(view: View): Button? = when {
            view is Button && view.text == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        return find(page.window.decorView)!!
    }

    @Test
    fun acceptedAgreementIsNotAskedAgain() {
        // As the splash screen asks for it, once the app has set itself up: state 5 lets it go on.
        AppUtils.setApplication(RuntimeEnvironment.getApplication())
        val states = mutableListOf<Int>()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The callback receives a state for each answer; the test expects `UA_PASS` once the user
        // agrees.
        SdkLoginManager.instance.callUserAgreement(host) { state, _ -> states += state }
        val started = shadowOf(host).nextStartedActivity
        val page = Robolectric.buildActivity(ProtocolActivity::class.java, started).setup().get()
        button(page, "Agree").performClick()
        // Runs what the click posted to the main looper, so the state has been delivered before
        // the check.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(SdkLoginManager.UA_PASS), states)
        // Agreeing also finishes the page.
        assertTrue(page.isFinishing)

        // The next start skips the agreement: it goes on at once, with no page.
        SdkLoginManager.instance.callUserAgreement(host) { state, _ -> states += state }
        assertEquals(listOf(SdkLoginManager.UA_PASS, SdkLoginManager.UA_PASS), states)
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun agreeingBeforeTheVersionCheckAnswersIsNotAskedAgain() {
        AppUtils.setApplication(RuntimeEnvironment.getApplication())
        val states = mutableListOf<Int>()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        SdkLoginManager.instance.callUserAgreement(host) { state, _ -> states += state }
        // The user agrees at once, while the agreement server's version check is still on its way.
        val page = Robolectric.buildActivity(ProtocolActivity::class.java, shadowOf(host).nextStartedActivity).create().get()
        button(page, "Agree").performClick()
        // Ten rounds of idling and sleeping give the version check time to come back, so that a
        // late answer cannot undo the agreement.
        repeat(10) { ShadowLooper.idleMainLooper(); Thread.sleep(100) }
        assertEquals(listOf(SdkLoginManager.UA_PASS), states)

        SdkLoginManager.instance.callUserAgreement(host) { state, _ -> states += state }
        assertEquals(listOf(SdkLoginManager.UA_PASS, SdkLoginManager.UA_PASS), states)
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun refusingAsksOnceMoreThenAsksAgainNextStart() {
        val first = Recorder()
        val page = showAgreement(first)
        button(page, "Refuse").performClick()
        // Cancelling the confirmation keeps the page up and nothing is answered.
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(listOf("shown"), first.events)
        button(page, "Refuse").performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("shown", "refuse"), first.events)

        val second = Recorder()
        // A fresh show after a refusal still starts the page and tells `onShown`, so the refusal
        // is not stored the way an agreement is.
        showAgreement(second)
        assertEquals(listOf("shown"), second.events)
    }

    @Test
    fun paramsWithoutEnvironmentSkipTheAgreement() {
        val callback = Recorder()
        MHYCombo.uaModule()!!.showWithParams("""{"language":"zh-cn"}""", callback)
        // Without env, onSkip is called at once, with no page and no `onShown`.
        assertEquals(listOf("skip"), callback.events)
    }
}
