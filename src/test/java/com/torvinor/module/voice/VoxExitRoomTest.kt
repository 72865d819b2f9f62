/*
 * Tests leaving team voice through the game's command gateway, with `LocalServer` started once per
 * class. Every message to the game that has an index is parsed, and its data is filed under that
 * index. `answer` polls the main looper until an entry for the given index shows up and returns
 * the first one. A host activity is built before each test. The observer is removed after each
 * test, so it does not outlive the test.
 */
package com.torvinor.module.voice

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.landaren.gamecloud.torvinor.TorviNorManager
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Leaving team voice as the game side drives it through the command gateway. It has a class of its
 * own, for it leaves the room that VoxMicTest keeps for its whole run.
 */
@RunWith(RobolectricTestRunner::class)
class VoxExitRoomTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = testsupport.LocalServer.start()
    }

    /**
     * Maps the index of each call to every answer given for it, in order, so a second answer to
     * the same call can be counted.
     */
    private val answers = mutableMapOf<Int, MutableList<JSONObject>>()
    private val observer = object : TorviNorManager.TorviNorObserver() {
        override fun onUnitySend(message: String) {
            val json = JSONObject(message)
            // Messages without an index are ignored; the data field holds a JSON string that is
            // parsed again.
            if (json.has("index")) answers.getOrPut(json.getInt("index")) { mutableListOf() } += JSONObject(json.getString("data"))
        }
    }

    @Before
    fun setUp() {
        TorviNorManager.instance.setObserver(observer)
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = TorviNorManager.instance.removeObserver(observer)

    /**
     * Polls for up to the deadline, idling the main looper in 100 ms steps; the assertion fails if
     * nothing has come back for that index.
     */
    private fun answer(index: Int): JSONObject {
        val deadline = System.currentTimeMillis() + 60_000
        while (answers[index] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertNotNull("no answer to call $index", answers[index])
        return answers[index]!!.first()
    }

    @Test
    fun leavingWhenInNoRoomIsAnsweredOnceWithAnError() {
        TorviNorManager.instance.invoke("vox_enter_room", "{\"room_id\":\"team1\",\"auth_key\":\"k1\"}", 1)
        // Entering the room must succeed, with ret 0, before the exits are tried.
        assertEquals(0, answer(1).getInt("ret"))
        TorviNorManager.instance.invoke("vox_exit_room", "{}", 2)
        assertEquals(0, answer(2).getInt("ret"))
        // The game leaves once more, now that it is in no room.
        TorviNorManager.instance.invoke("vox_exit_room", "{}", 3)
        assertNotEquals(0, answer(3).getInt("ret"))
        // Gives any further answer 500 ms of main-looper time to arrive before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // Exactly one answer was given for the exit made while in no room.
        assertEquals(1, answers[3]!!.size)
    }
}
