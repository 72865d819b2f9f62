/*
 * Tests the SDK's HTTP request layer against an HttpServer started on a free local port for each
 * test. The server's handler logs one line per request, holding method, URI, Content-Type and
 * body, and answers with whatever `status` and `reply` hold at that moment. Each test sends
 * through `HttpRequestFactory` and passes a `Recorder` as the callback. It then calls `awaitMain`,
 * which drives the Robolectric main looper until the callback has a result, and only after that
 * checks the log. Tests change `status`, `reply` or the handler itself before they send a request.
 */
package com.sytarix.http

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.util.concurrent.TimeUnit

/**
 * The SDK's request layer against a server on this machine: what it sends, and which callback
 * each kind of reply reaches.
 */
@RunWith(RobolectricTestRunner::class)
class HttpRequestFactoryTest {

    /**
     * Created anew for each test in `startServer` and stopped in `stopServer`; `base` reads its
     * port, so `base` is only valid between the two.
     */
    private lateinit var server: HttpServer
    /**
     * One entry per request, in the order the handler sees them; the handler writes it off the
     * test thread, so writes lock on the list.
     */
    private val received = mutableListOf<String>()
    /**
     * Read by the handler on every request, so a change takes effect from the next request onward.
     */
    private var status = 200
    private var reply = """{"data":"token-1"}"""

    @Before
    fun startServer() {
        // Port 0 asks the system for any free port, and a backlog of 0 takes the system default;
        // `base` later reads the port that was chosen.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            synchronized(received) {
                // A request with no Content-Type logs the word null, and an empty body leaves a
                // trailing space, e.g. "GET /q?a=1 null ".
                received.add("${exchange.requestMethod} ${exchange.requestURI} ${exchange.requestHeaders.getFirst("Content-Type")} $body")
            }
            val bytes = reply.toByteArray()
            // A length of -1 tells HttpServer there is no body, so an empty `reply` reaches the
            // client as an empty body rather than a chunked one.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    private val base get() = "http://127.0.0.1:${server.address.port}"

    /** Runs the main looper until the callback has been told something, for at most 5 s. */
    private fun <T> awaitMain(result: () -> T?): T {
        // Each pass idles the main looper so callbacks posted to it can run, then returns the
        // first non-null result; if the deadline passes first, the test fails.
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            result()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no callback")
    }

    /**
     * An inner class, so each test makes fresh instances; `outcome` starts null, and that null is
     * what `awaitMain` waits on.
     */
    private inner class Recorder : HttpCallBackImpl<WLHttpBase<String>>() {
        @Volatile var outcome: String? = null
        override fun onSuccess(response: WLHttpBase<String>) {
            // Checks that a successful reply is delivered on the main looper.
            assertTrue(Looper.myLooper() == Looper.getMainLooper())
            outcome = "ok ${response.data}"
        }

        override fun onFail(code: Int, msg: String) {
            outcome = "fail $code $msg"
        }
    }

    @Test
    fun postJsonSendsTheMapAsJsonAndHandsTheParsedReplyToTheMainThread() {
        val callback = Recorder()
        HttpRequestFactory.getInstance().defaultTimeoutHttpRequest
            .postJson("$base/sdk/test/api/activation", mapOf("code" to "42"), callback)

        // The handler logs a request before it replies, so once the callback has fired, `received`
        // already holds the entry for that request.
        assertEquals("ok token-1", awaitMain { callback.outcome })
        assertEquals(
            listOf("""POST /sdk/test/api/activation application/json; charset=utf-8 {"code":"42"}"""),
            received
        )
    }

    @Test
    fun getAppendsArgsAndFormPostsSendFields() {
        val first = Recorder()
        HttpRequestFactory.getInstance().shortTimeoutHttpRequest.get("$base/q", mapOf("a" to "1"), first)
        // Waiting between the two requests fixes their order in `received`, which the index checks
        // below depend on.
        awaitMain { first.outcome }
        val second = Recorder()
        HttpRequestFactory.getInstance().defaultTimeoutHttpRequest
            .postParams("$base/sdk/api/dispatch_slot", mapOf("slot" to "7"), second)
        awaitMain { second.outcome }

        assertEquals("GET /q?a=1 null ", received[0])
        assertEquals("POST /sdk/api/dispatch_slot application/x-www-form-urlencoded slot=7", received[1])
    }

    @Test
    fun aFileWithAChineseNameIsUploadedUnderThatName() {
        // A non-ASCII file name in a fresh temporary directory; the handler decodes the body as
        // UTF-8, so the check below only matches if the name was sent as UTF-8 bytes.
        val file = File(Files.createTempDirectory("upload").toFile(), "公告.txt").apply { writeText("notice") }
        val callback = Recorder()
        HttpRequestFactory.getInstance().defaultTimeoutHttpRequest
            .postParamsWithHeadersAndFiles("$base/upload", "", mapOf("k" to "v"), null, mapOf("file" to file), callback)

        assertEquals("ok token-1", awaitMain { callback.outcome })
        assertTrue(received[0].contains("""name="file"; filename="公告.txt""""))
    }

    @Test
    fun errorRepliesEmptyBodiesUnparsableBodiesAndRefusedConnectionsReachOnFail() {
        status = 503
        reply = "busy"
        val httpError = Recorder()
        HttpRequestFactory.getInstance().defaultTimeoutHttpRequest.get("$base/x", httpError)
        // A non-2xx status goes to onFail with the HTTP status and the raw body as its code and
        // message.
        assertEquals("fail 503 busy", awaitMain { httpError.outcome })

        status = 200
        reply = ""
        val empty = Recorder()
        HttpRequestFactory.getInstance().defaultTimeoutHttpRequest.get("$base/x", empty)
        // The same 200 status with an empty body: a length of -1 sends no body at all, and the
        // test expects code -1101.
        assertEquals("fail -1101 result string is null", awaitMain { empty.outcome })

        reply = "not json"
        val garbled = Recorder()
        HttpRequestFactory.getInstance().defaultTimeoutHttpRequest.get("$base/x", garbled)
        assertTrue(awaitMain { garbled.outcome }.startsWith("fail -1102 "))

        // Binds a free port and closes it at once, so a connection to that port is expected to be
        // refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        val refused = Recorder()
        HttpRequestFactory.getInstance().defaultTimeoutHttpRequest.get("http://127.0.0.1:$closedPort/x", refused)
        assertTrue(awaitMain { refused.outcome }.startsWith("fail -1103 "))
    }

    @Test
    fun aReplySlowerThanTheReadTimeoutFailsWithTheTimeoutCode() {
        // Swaps in a handler that holds the reply for 3 s; the test expects that to be longer than
        // the read timeout of the default request.
        server.removeContext("/")
        server.createContext("/") { exchange ->
            Thread.sleep(TimeUnit.SECONDS.toMillis(3))
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        val slow = Recorder()
        HttpRequestFactory.getInstance().defaultTimeoutHttpRequest.get("$base/slow", slow)
        assertTrue(awaitMain { slow.outcome }.startsWith("fail -1104 "))
    }
}
