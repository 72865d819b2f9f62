/*
 * Sends voice commands through TorviNorManager.invoke, each with an index, and reads every reply
 * back from the observer, which keys the parsed data object by that index. answer() keeps pumping
 * the main looper until that index has a reply, so work the module posts can finish first. Each
 * test sets the record permission before anything else, then enters the room and then switches the
 * mic on. The room is entered only once per run, which the companion flag records.
 */
package com.torvinor.module.voice

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.landaren.gamecloud.torvinor.TorviNorManager
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Team voice as the game side drives it through the command gateway: the room is entered with the
 * voice service's auth, then the microphone is switched on, which asks the launch module for the
 * record permission first.
 */
@RunWith(RobolectricTestRunner::class)
class VoxMicTest {
    companion object {
        /**
         * Starts the local server once, before any test in the class runs.
         */
        @BeforeClass @JvmStatic fun startServer() = testsupport.LocalServer.start()
        // The voice engine keeps its room for the whole run: the room is entered once.
        private var inRoom = false
    }

    /**
     * A second reply with the same index replaces the first one, and messages without an index are
     * never stored.
     */
    private val answers = mutableMapOf<Int, JSONObject>()
    private val observer = object : TorviNorManager.TorviNorObserver() {
        override fun onUnitySend(message: String) {
            val json = JSONObject(message)
            // The data field is itself a JSON string, so it is parsed a second time before it is
            // stored.
            if (json.has("index")) answers[json.getInt("index")] = JSONObject(json.getString("data"))
        }
    }
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        TorviNorManager.instance.setObserver(observer)
        // The denied-permission test reads the permission request back from this activity and
        // answers it through this activity.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = TorviNorManager.instance.removeObserver(observer)

    private fun answer(index: Int): JSONObject {
        // The wait is capped at 60 s of real time. Each round moves the looper 100 ms ahead and
        // sleeps 20 ms, so background threads can post their reply.
        val deadline = System.currentTimeMillis() + 60_000
        while (answers[index] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // A missing reply fails the test with the call's index, instead of a null dereference on
        // the next line.
        assertNotNull("no answer to call $index", answers[index])
        return answers[index]!!
    }

    private fun enterRoom() {
        if (inRoom) return
        // Index 1 is used only for entering the room, and mic calls use index 2.
        TorviNorManager.instance.invoke("vox_enter_room", "{\"room_id\":\"team1\",\"auth_key\":\"k1\"}", 1)
        assertEquals(0, answer(1).getInt("ret"))
        inRoom = true
    }

    @Test
    fun micSwitchesOnWhenRecordingIsAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        enterRoom()
        TorviNorManager.instance.invoke("vox_enable_mic", "true", 2)
        assertEquals(0, answer(2).getInt("ret"))
    }

    @Test
    fun refusedRecordPermissionIsReportedAndLeavesTheMicOff() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO)
        enterRoom()
        TorviNorManager.instance.invoke("vox_enable_mic", "true", 2)
        // Runs the posted work, so the permission request exists before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The system asks the user; the user refuses.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        // Feeds the refusal back with the request's own code and permissions, as the system would.
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        // A refused permission is expected to come back as ret -12, not 0.
        assertEquals(-12, answer(2).getInt("ret"))
    }
}
