package app.badnetwork

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.dialog2.MessageRemarkDialog
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.main.LoginDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import testsupport.LocalServer
import testsupport.PlayLaunch

/** The queue dialog of a game started from the main screen, and the queue notice, after the player pressed Home and came back. */
@RunWith(RobolectricTestRunner::class)
class QueueDialogHomeTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun queueDialogAndNoticeComeWithHomeWithThePositionUntilItsQuit() {
        PlayLaunch.prepare()
        val main = LoginDriver.mainScreenLoggedIn("13800000032")
        for (position in 1..2) {
            // Other players: one plays on the stand-in's one seat, the rest wait in line ahead.
            val others = List(position) { Regex("\"ticket\":\"(t\\d+)\"").find(LocalServer.post("/dispatcher/api/dispatch", """{"biz_key":"hk4e_cn"}"""))!!.groupValues[1] }
            main.get().findViewById<View>(R.id.btnLauncher).performClick()
            val dialog = PlayLaunch.waitForShown<EnqueueTask.EnqueueDialog>("the queue dialog")
            // Home, and back to the app: the notice tells this queue's position only.
            PlayLaunch.queueNotices()
            main.pause().stop()
            assertFalse(dialog.isShowing)
            assertEquals(listOf(position.toLong()), PlayLaunch.queueNotices())
            main.restart().resume()
            assertTrue(dialog.isShowing)
            assertEquals("$position / $position", dialog.findViewById<TextView>(R.id.tvQueueInfoPositionContent)!!.text.toString())
            // Quit: the first time taken back by mistake (the queue goes on), then confirmed.
            for (answer in if (position == 1) listOf(R.id.cancelTv, R.id.confirmTv) else listOf(R.id.confirmTv)) {
                dialog.findViewById<View>(R.id.cancelTv)!!.performClick()
                PlayLaunch.waitForShown<MessageRemarkDialog>("the exit question").findViewById<View>(answer)!!.performClick()
                shadowOf(Looper.getMainLooper()).idle()
                assertEquals(answer == R.id.cancelTv, dialog.isShowing)
            }
            others.forEach { LocalServer.post("/matrix/api/leaveDispatchQueue", """{"ticket":"$it"}""") }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            // Home with no queue: no queue notice.
            main.pause().stop()
            assertEquals(emptyList<Long>(), PlayLaunch.queueNotices())
            main.restart().resume()
        }
    }
}
