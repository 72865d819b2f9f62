/*
 * Drives the queue dialog's speed-up button through three shield setups, each with its own number
 * of tickets ahead. The pay guide is stubbed open so the dialog offers a speed-up button. For each
 * case the test flips one function shield through the local server, fills the dispatcher queue
 * with other tickets, presses the launcher and checks how the button behaves. Every case must end
 * with the dialog closed, the other tickets released and a Home press that posts no queue notice.
 * The finally block turns the pay guide and every shield off again so later tests do not inherit
 * them.
 */
package app.badnetwork

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.dialog2.MessageRemarkDialog
import app.util4.AppUtils
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.main.LoginDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import testsupport.LocalServer
import testsupport.PlayLaunch

/** The queue dialog's speed-up button, offered by the queue's pay guide: it leaves the queue, and Home after it posts no queue notice. */
@RunWith(RobolectricTestRunner::class)
class QueueSpeedUpTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    /**
     * Robolectric's application; the shield helper needs it for the version name and for the
     * config calls.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Sets a function shield on the server for this app version, makes the client pull the shield
     * config again, then blocks until the client reports the wanted state, so the next step never
     * runs against the old setting.
     */
    private fun shield(key: String, on: Boolean) {
        LocalServer.post("/stub/shield", """{"key":"$key","version":"${AppUtils.getVersionName(app)}","on":"$on"}""")
        CloudConfig.pullFunctionShieldConfig(app)
        LoginDriver.waitFor { CloudConfig.isFunctionShielded(app, key) == on }
    }

    @Test
    fun speedUpLeavesTheQueueAndHomeAfterItPostsNothing() {
        PlayLaunch.prepare()
        val main = LoginDriver.mainScreenLoggedIn("13800000038")
        // Opens the pay guide with the speed-up label key; the first two cases then expect a
        // button reading "Faster queue".
        LocalServer.post("/stub/payGuide", """{"open":"true","button_i18n_key":"label_coin_enqueue_speed_up"}""")
        // The speed-up question shielded (asks first), not shielded (leaves at once), the charge shielded (no button).
        val cases = listOf(1 to "cg.key_function_queue_news", 2 to null, 1 to "cg.key_function_charge")
        // Cleanup sits in finally so a failed case still turns the pay guide and the shields off.
        try {
            // Each pair is (tickets ahead, shield key); null means nothing is shielded, and that
            // case has two tickets ahead instead of one.
            for ((position, shielded) in cases) {
                shielded?.let { shield(it, true) }
                // Takes `position` tickets from the dispatcher and keeps each ticket id parsed
                // from the reply, so they can be released at the end of the case. For example,
                // position 2 keeps two ids.
                val others = List(position) { Regex("\"ticket\":\"(t\\d+)\"").find(LocalServer.post("/dispatcher/api/dispatch", """{"biz_key":"hk4e_cn"}"""))!!.groupValues[1] }
                main.get().findViewById<View>(R.id.btnLauncher).performClick()
                val dialog = PlayLaunch.waitForShown<EnqueueTask.EnqueueDialog>("the queue dialog")
                // The view that is clicked and whose visibility is checked; its label is read from
                // confirmTv.
                val speedUp = dialog.findViewById<View>(R.id.clConfirmTv)!!
                // With the charge shielded the button is GONE, so this case leaves through the
                // exit question instead.
                if (shielded == "cg.key_function_charge") {
                    assertEquals(View.GONE, speedUp.visibility)
                    dialog.findViewById<View>(R.id.cancelTv)!!.performClick()
                    PlayLaunch.waitForShown<MessageRemarkDialog>("the exit question").findViewById<View>(R.id.confirmTv)!!.performClick()
                } else {
                    assertEquals("Faster queue", dialog.findViewById<TextView>(R.id.confirmTv)!!.text.toString())
                    speedUp.performClick()
                    // Only the queue-news shield gets here, and it makes speed-up ask a question
                    // before leaving.
                    if (shielded != null) {
                        // Keep waiting first: the queue goes on; then the speed-up again, confirmed.
                        PlayLaunch.waitForShown<MessageRemarkDialog>("the speed-up question").findViewById<View>(R.id.cancelTv)!!.performClick()
                        // Runs posted main-thread work first, so a dismissal caused by the cancel
                        // would already show in isShowing.
                        shadowOf(Looper.getMainLooper()).idle()
                        assertTrue(dialog.isShowing)
                        speedUp.performClick()
                        val question = PlayLaunch.waitForShown<MessageRemarkDialog>("the speed-up question")
                        assertEquals("Speed up the queue", question.title)
                        question.findViewById<View>(R.id.confirmTv)!!.performClick()
                    }
                }
                // Lets the dismissal from the speed-up or the exit run before isShowing is
                // checked.
                shadowOf(Looper.getMainLooper()).idle()
                assertFalse(dialog.isShowing)
                // Cleared before the next case, which expects its own shield setup.
                shielded?.let { shield(it, false) }
                others.forEach { LocalServer.post("/matrix/api/leaveDispatchQueue", """{"ticket":"$it"}""") }
                // Gives timed main-thread work two seconds of clock after the tickets are
                // released.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
                // Home with no queue: no queue notice.
                PlayLaunch.queueNotices()
                main.pause().stop()
                assertEquals(emptyList<Long>(), PlayLaunch.queueNotices())
                main.restart().resume()
            }
        } finally {
            LocalServer.post("/stub/payGuide", "{}")
            // Turned off without a version field, unlike the helper, and without waiting for the
            // client.
            cases.forEach { (_, key) -> key?.let { LocalServer.post("/stub/shield", """{"key":"$it","on":"false"}""") } }
        }
    }
}
