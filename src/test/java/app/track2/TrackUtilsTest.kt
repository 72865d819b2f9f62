/*
 * Tests the tracking pipeline against an in-process HTTP collector at /log. Each request's
 * headers, with names lowercased, are queued with its body. startTracker initialises Tracker with
 * the collector URL, the key "log-key" and a data provider whose account id is "42". A point is
 * held until the privacy agreement value is stored in shared preferences. Flushes are throttled,
 * so the tests reset Tracker.lastReportTime to 0 before each flush. The sent body is then checked
 * for its action fields, a hex Content-MD5 and an HMAC-SHA1 Authorization header.
 */
package app.track2

import app.config.Tracker
import app.track2.TrackUtils.trackWithBody
import app.util4.AppUtils
import app.util.JsonParser2
import app.util.JsonParserHolder
import com.google.gson.Gson
import com.landaren.sora.tracker.entities.EventType
import com.landaren.sora.web.core.bean.JSJsonParamsBean
import host.JsHost
import com.landaren.sora.tracker.entities.ReportApplication
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.CommonTrackBodyInfo
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TrackUtilsTest {
    /**
     * Port 0 takes a free port, used below to build the collector URL.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * Each entry holds one request's headers and body, for the test thread to poll.
     */
    private val received = LinkedBlockingQueue<Pair<Map<String, String>, String>>()

    @After
    fun stop() = server.stop(0)

    /**
     * Lowercase two-digit hex per byte; a negative byte such as -1 becomes "ff".
     */
    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

    private fun startTracker() {
        val app = RuntimeEnvironment.getApplication()
        AppUtils.setApplication(app)
        server.createContext("/log") { ex ->
            val headers = ex.requestHeaders.mapValues { it.value.first() }.mapKeys { it.key.lowercase() }
            received.add(headers to String(ex.requestBody.readBytes()))
            // -1 sends the 200 with no response body.
            ex.sendResponseHeaders(200, -1)
            ex.close()
        }
        server.start()
        // "log-key" is the secret that the signature check at the end recomputes the HMAC with.
        val config = Tracker.Config(true, "http://127.0.0.1:${server.address.port}/log", "log-key", "1", "2.0",
            EventType(100004, "ClientReport"), ReportApplication(900005, "cloudys"))
        // The account id "42" from this provider shows up in the sent body.
        Tracker.init(app, config, object : Tracker.DataProvider {
            override fun getCps() = "cps"
            override fun getAccountId() = "42"
            override fun getExtraParams() = mapOf<String, String>()
        }, TrackUploader())
    }

    private fun agree() {
        // Storing this value under this key is what the tracker takes as agreement; without it,
        // points stay on the device.
        SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_COMMON).edit()
            .putString("comm_app_first_run_dia_agree_new", "2.0").commit()
    }

    @Test
    fun h5TrackCallGoesOutWithItsActionAndData() {
        startTracker()
        agree()
        // A Gson-backed parser is installed in JsonParserHolder before the handler runs.
        JsonParserHolder.setParser(object : JsonParser2 {
            override fun <T> fromJson(json: String, clazz: Class<T>): T = Gson().fromJson(json, clazz)
            override fun <T> fromJson(json: String, typeOfT: java.lang.reflect.Type): T = Gson().fromJson(json, typeOfT)
            override fun toJson(src: Any): String = Gson().toJson(src)
        })
        // An H5 "cgTrack" call whose payload carries the action id, the action name and the
        // trackData map.
        val params = JSJsonParamsBean().apply {
            method = "cgTrack"
            payload = mapOf("actionId" to 501, "actionName" to "h5Banner", "trackData" to mapOf("banner" to "b1"))
        }
        // A host with no activity and no web view is enough for this call.
        val host = object : JsHost {
            override fun getActivity() = null
            override fun getWebView() = null
        }
        JsTrackHandler().handle(host, params)
        // The point is stored in the background; flush (past its 3 s throttle) until it has gone out.
        var sent: Pair<Map<String, String>, String>? = null
        // Up to 50 rounds: each clears the throttle, flushes and waits 200 ms, about 10 seconds in
        // all.
        repeat(50) {
            if (sent == null) {
                Tracker.lastReportTime = 0
                Tracker.flush()
                sent = received.poll(200, TimeUnit.MILLISECONDS)
            }
        }
        val body = sent!!.second
        assertTrue(body.contains("\"actionId\":501"))
        assertTrue(body.contains("\"actionName\":\"h5Banner\""))
        assertTrue(body.contains("\"banner\":\"b1\""))
    }

    @Test
    fun trackPointWaitsForTheAgreementThenGoesOutSigned() {
        startTracker()

        // Records a LOGIN point before the agreement exists.
        ActionType.LOGIN.trackWithBody<CommonTrackBodyInfo>(null, true)
        // No privacy agreement yet: nothing leaves the device.
        assertNull(received.poll(1, TimeUnit.SECONDS))

        agree()
        // Clears the throttle so this flush is not skipped as too soon after the last one.
        Tracker.lastReportTime = 0
        Tracker.flush()
        val (headers, body) = received.poll(10, TimeUnit.SECONDS)!!
        assertTrue(body.contains("\"actionName\":\"playerAppLogin\""))
        assertTrue(body.contains("\"accountId\":\"42\""))
        // Content-MD5 must be the lowercase hex MD5 of the exact body bytes, not Base64.
        val md5 = hex(MessageDigest.getInstance("MD5").digest(body.toByteArray()))
        assertEquals(md5, headers["content-md5"])
        // The signed text is the method, the MD5, the content type, the request's Date header and
        // "hmac-sha1", joined by newlines.
        val signed = "POST\n$md5\napplication/json\n${headers["date"]}\nhmac-sha1"
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec("log-key".toByteArray(), "HmacSHA1")) }
        // Authorization must equal the hex HMAC-SHA1 of that text under "log-key".
        assertEquals(hex(mac.doFinal(signed.toByteArray())), headers["authorization"])
    }
}
