/*
 * Logs a player in, then plays two games from the main screen in turn, each time exiting the play
 * screen, bringing the main screen back and checking that it starts no play screen by itself. The
 * main screen is paused and stopped while a game plays and restarted after the seat is freed, the
 * order Android follows when an activity returns to the front. The two games' wallet tokens must
 * differ.
 */
package com.landaren.zennorio.main

import android.os.Looper
import android.view.View
import app.dialog2.MessageRemarkDialog
import app.h5log.WalletDataCenter
import com.landaRen.cloudgames.ys.R
import com.landaren.gamecloud.playcenter.main.MainActivity
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import testsupport.LocalServer
import testsupport.PlayLaunch

/** Back on the main screen after a game the player exited: the screen stays until Start is tapped again. */
@RunWith(RobolectricTestRunner::class)
class MainScreenAfterGameTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    /**
     * Back opens the exit dialog; the looper runs so the dialog shows, the given button is tapped,
     * and the looper runs again so the choice takes effect.
     */
    private fun answerExit(play: MainActivity, button: Int) {
        play.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as MessageRemarkDialog).findViewById<View>(button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun afterExitTheMainScreenDoesNotStartTheFinishedGameAgain() {
        PlayLaunch.prepare()
        val main = LoginDriver.mainScreenLoggedIn("13800000031")
        val sessions = (1..2).map { game ->
            val play = Robolectric.buildActivity(MainActivity::class.java, PlayLaunch.startGame(main.get())).setup()
            main.pause().stop()
            PlayLaunch.waitForFirstFrame(play.get())
            // The token is read after the first frame and before the exit, so each entry is the
            // session of that game.
            val session = WalletDataCenter.token
            // The first time the player backs out by mistake and stays in the game.
            if (game == 1) answerExit(play.get(), R.id.cancelTv)
            answerExit(play.get(), R.id.confirmTv)
            assertTrue(play.get().isFinishing)
            play.pause().stop().destroy()
            PlayLaunch.freeSeat()
            main.restart().resume()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            // Drains every activity start recorded for the main screen; generateSequence stops at
            // the first null, and a start of MainActivity among them fails the test.
            assertNull(generateSequence { shadowOf(main.get()).nextStartedActivity }.firstOrNull { it.component?.className == MainActivity::class.java.name })
            session
        }
        // A different token shows the second game was started fresh rather than resumed.
        assertNotEquals(sessions[0], sessions[1])
    }
}
