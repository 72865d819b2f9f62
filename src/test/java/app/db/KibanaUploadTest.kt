/*
 * Checks that alert reports are posted in batches and kept until the server accepts them. A local
 * HttpServer stores each request body and answers with retcodes from a queue. The runtime config
 * is rewritten to point at it, and three alerts are sent one after another. nextBatch reads each
 * one back.
 */
package app.db

import android.util.Base64
import app.h5log.H5LogReporter
import app.text.RuntimeConfigLoader
import app.util4.AppUtils
import com.landaren.zennorio.commonlib.manager.AlertSerial
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class KibanaUploadTest {

    private val bodies = LinkedBlockingQueue<String>()
    /**
     * Replies in order: the first batch refused (-1), the second accepted (0). After that poll
     * returns null and 0 is sent.
     */
    private val retcodes = LinkedBlockingQueue(listOf(-1, 0))
    /**
     * Port 0 lets the system pick a free port, read later through server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            bodies.add(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            val reply = """{"retcode":${retcodes.poll() ?: 0}}""".toByteArray()
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        start()
    }

    @After
    fun stop() = server.stop(0)

    /** The alert records of the next posted batch (records queued by other code ride along). */
    private fun nextBatch(): List<JSONObject> {
        // Waits up to ten seconds for a body. Its data field is Base64 of a JSON object whose own
        // data array holds the records.
        val body = JSONObject(bodies.poll(10, TimeUnit.SECONDS)!!)
        val batch = JSONObject(String(Base64.decode(body.getString("data"), Base64.NO_WRAP))).getJSONArray("data")
        return (0 until batch.length()).map { batch.getJSONObject(it) }.filter { it.optString("module_name") == "alert" }
    }

    @Test
    fun alertsArePostedInBatchesAndKeptUntilTheServerAcceptsThem() {
        val app = RuntimeEnvironment.getApplication()
        AppUtils.setApplication(app)
        // Only the URL just before the appUpgrade key is pointed at the local server. If the
        // asset's text differs from the pattern, replace leaves it unchanged.
        RuntimeConfigLoader.parseRuntimeConfig(
            app.assets.open(RuntimeConfigLoader.CONFIG_FILE).bufferedReader().readText()
                .replace("http://localhost:18421/\",\n    \"appUpgrade\"", "http://127.0.0.1:${server.address.port}/\",\n    \"appUpgrade\"")
        )
        val reporter = H5LogReporter.getInstance()
        reporter.init(app)

        reporter.reportAlert(AlertSerial.CLOUD_GAME_ENQUEUE_ERROR, "queue failed", 0)

        // single() also fails if the filter finds no alert record or more than one.
        val record = nextBatch().single()
        assertEquals("queue failed", record.getString("tk_message"))
        assertEquals(AlertSerial.CLOUD_GAME_ENQUEUE_ERROR.serial, record.getInt("alert_serial"))
        assertTrue(record.has("device_id"))

        // The server refused that batch (retcode -1), so the record is sent again with the next one.
        reporter.reportAlert(AlertSerial.CLOUD_GAME_PAY_ERROR, "pay failed", 0)
        assertEquals(setOf("queue failed", "pay failed"), nextBatch().map { it.getString("tk_message") }.toSet())

        reporter.reportAlert(AlertSerial.LAUNCH_GAME_ERROR, "launch failed", 0)
        // The second batch was accepted, so its records are not sent again and only the new one
        // arrives.
        assertEquals(listOf("launch failed"), nextBatch().map { it.getString("tk_message") })
    }
}
