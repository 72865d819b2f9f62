/*
 * Tests that, after `AppTour` has got the player to agree at startup, the game's own agreement
 * command answers at once and opens no page. The observer collects every message sent to the game.
 * The queue of started activities is drained first, so the final check only sees starts caused by
 * the command.
 */
package com.torvinor.module.ua

import com.landaren.gamecloud.torvinor.TorviNorManager
import com.landaren.zennorio.app.AppTour
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The game's own agreement command, once the player has agreed at the app's start. */
@RunWith(RobolectricTestRunner::class)
class GameAgreementCommandTest {

    @Test
    fun anAcceptedAgreementAnswersTheGameAndOpensNoPage() {
        AppTour.run(maxScreens = 3, pictures = File("target/screens-ua"))
        val sent = mutableListOf<JSONObject>()
        TorviNorManager.instance.setObserver(object : TorviNorManager.TorviNorObserver() {
            override fun onUnitySend(message: String) {
                sent += JSONObject(message)
            }
        })
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Empties the queue of started activities so that the assertion at the end only sees what
        // the command starts.
        while (app.nextStartedActivity != null) Unit

        TorviNorManager.instance.invoke("user_agreement_show_user_agreement", "{}", 5)
        // single() also asserts the command answered exactly once; the answer carries index 5 back
        // from the call.
        assertEquals(5, sent.single().getInt("index"))
        assertEquals(0, JSONObject(sent.single().getString("data")).getInt("ret"))
        assertNull(app.nextStartedActivity)
    }
}
