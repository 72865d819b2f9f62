/*
 * Binds OAIDLoadService under Robolectric, sends it one request over a Messenger carrying a cert
 * string, and collects every message it sends back on the main looper. The first test expects
 * exactly one reply (what 0x66) with the same error code for oaid and vaid plus this process's
 * pid, preceded by event messages (what 0x67) that end with a failed init result. The second test
 * expects no second reply once the clock has moved six seconds past the first.
 */
package com.landaren.platform.oaidkit

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OAIDLoadServiceTest {
    private val replies = ArrayList<Message>()
    private val client = Messenger(object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // The looper recycles a message after handleMessage returns, so a copy is kept instead
            // of the original.
            replies.add(Message.obtain(msg))
        }
    })

    /**
     * Each call builds a new service, but the replies list belongs to the test instance and keeps
     * every message received so far.
     */
    private fun request(cert: String): List<Message> {
        val binder = Robolectric.buildService(OAIDLoadService::class.java).create().get()
            .onBind(Intent())
        Messenger(binder).send(Message.obtain().apply {
            what = 0x65
            replyTo = client
            data = Bundle().apply { putString("cert", cert) }
        })
        // Runs the queued messages so the replies are in the list before it is returned, which is
        // the live list and not a snapshot.
        shadowOf(Looper.getMainLooper()).idle()
        return replies
    }

    @Test
    fun requestWithACertTheDeviceRefusesRepliesOnceWithUnsupportedError() {
        val messages = request("cert-text")
        val replyMessages = messages.filter { it.what == 0x66 }
        assertEquals(1, replyMessages.size)
        val reply = replyMessages[0].data
        assertEquals("error_1008005", reply.getString("oaid"))
        assertEquals("error_1008005", reply.getString("vaid"))
        assertEquals(android.os.Process.myPid(), reply.getInt("pid"))
        // The init steps are reported as events before the reply, ending with the init result.
        val events = messages.filter { it.what == 0x67 }.map { it.data.getString("event") }
        assertTrue(events.contains("ON_GET_VERSION"))
        assertEquals("INIT_RESULT", events.last())
        assertEquals("fail", messages.last { it.what == 0x67 }.data.getString("result"))
        assertEquals("init result: oaid证书异常", messages.last { it.what == 0x67 }.data.getString("msg"))
    }

    @Test
    fun timeoutAfterReplyDoesNotReplyAgain() {
        request("")
        // Moves the paused main looper's clock six seconds ahead, so anything the service posted
        // with a delay up to then runs now; the reply count must still be one.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6))
        assertEquals(1, replies.count { it.what == 0x66 })
    }
}
