/*
 * Serves a 500 with no body from a loopback HttpServer and hands a default-client call to
 * enqueueCall. Both callbacks release one latch. The test passes only when the response callback
 * saw code 500 and the server counted exactly one hit, meaning no retry.
 */
package net.jalvovia

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HttpClientHolderTest {
    /**
     * Port 0 picks a free loopback port. The server is stopped after each test.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    @After
    fun stop() = server.stop(0)

    @Test
    fun serverErrorReachesTheCallerAfterOneRequest() {
        val hits = AtomicInteger()
        server.createContext("/") { ex ->
            hits.incrementAndGet()
            // A length of -1 sends the headers with no body.
            ex.sendResponseHeaders(500, -1)
            ex.close()
        }
        server.start()
        val latch = CountDownLatch(1)
        var code = 0
        // As the mark download does: the default client's call, handed to enqueueCall.
        HttpClientHolder.enqueueCall(
            HttpClientHolder.defaultClient.newCall(Request.Builder().url("http://localhost:${server.address.port}/mark.png").build()),
            { latch.countDown() },
            { response -> code = response.code; response.close(); latch.countDown() })
        // A call that never completes fails here after 20 s, instead of hanging.
        assertTrue(latch.await(20, TimeUnit.SECONDS))
        assertEquals(500, code)
        assertEquals(1, hits.get())
    }
}
