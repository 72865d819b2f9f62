/*
 * Checks AbTestManager.init against a local HTTP server: the handler records the posted body and
 * answers with one experiment, id 7, that carries a config map. The init callback stores the
 * results and releases a latch, after which the test checks the request's ids and signature, the
 * per-experiment results, and the lookup by name.
 */
package app.abtest2

import org.robolectric.RuntimeEnvironment
import com.landaren.sora.sdk.abtest.bean.AbTestApi
import com.landaren.sora.sdk.abtest.bean.AbTestBean
import com.landaren.sora.sdk.abtest.bean.RegisterExpBean
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import util.hash.md5
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AbTestManagerTest {
    /**
     * Port 0 lets the system choose a free port, which is read back from server.address.port to
     * build the API base URL.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /**
     * Runs after each test, even a failing one; a delay of 0 stops without waiting for open
     * exchanges.
     */
    @After
    fun stop() = server.stop(0)

    @Test
    fun initFetchesSignedExperimentListAndHandsResultsToCallback() {
        var requestBody = ""
        server.createContext("/data_abtest_api/config/experiment/list") { ex ->
            requestBody = ex.requestBody.readBytes().decodeToString()
            val answer = """{"retcode":0,"data":[{"expId":"7","version":"2","code":{"value":1},"configMap":{"k":"v"}}]}"""
                .toByteArray()
            ex.sendResponseHeaders(200, answer.size.toLong())
            ex.responseBody.use { it.write(answer) }
        }
        server.start()
        val latch = CountDownLatch(1)
        var results: List<AbTestBean>? = null

        AbTestManager.init(
            RuntimeEnvironment.getApplication(),
            "dev-1",
            AbTestApi("http://127.0.0.1:${server.address.port}/", false),
            listOf(RegisterExpBean("exp", 70, 7), RegisterExpBean("other", 80, 8)),
            hashMapOf("client_type" to "2"),
            null, 0, "app-1", "token-1"
        ) { results = it; latch.countDown() }

        assertTrue(latch.await(10, TimeUnit.SECONDS))
        // The release id is asked for, signed with the device id and app token.
        assertTrue(requestBody.contains("\"experiment_id\":\"7,8\""))
        // The signed string joins the ids, an empty scene id, the uid and the key in that order,
        // so any change to that order breaks this match.
        assertTrue(requestBody.contains("experiment_id=7,8&scene_id=&uid=dev-1&key=token-1".md5()))
        // The answered experiment gets its data; the one not answered stays null.
        assertEquals(listOf("7", null), results!!.map { it?.expId })
        assertEquals("v", AbTestManager.getExperimentByName("exp")!!.configMap["k"])
    }
}
