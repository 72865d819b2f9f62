/*
 * Serves WelteLorManager from a loopback HttpServer. genMark requests get a JSON that points back
 * to this server's /mark.png, and every other path gets a 4x4 PNG. An interceptor added before
 * init sends each request here. request blocks on a latch until one callback fires, so the test
 * can check the sent token and app id, and that a repeat comes from the cache.
 */
package weltelor

import android.app.Activity
import android.graphics.Bitmap
import com.landaren.sdk.weltelor.constant.WelteLorEnv
import com.landaren.sdk.weltelor.constant.WelteLorTokenType
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WelteLorManagerTest {
    /**
     * Port 0 lets the system pick a free port, which is read back through server.address.port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val requests = mutableListOf<String>()

    @After
    fun stop() = server.stop(0)

    private fun serve(genMarkBody: String) {
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", it) }.toByteArray()
        server.createContext("/") { ex ->
            val body = if (ex.requestURI.path.endsWith("genMark")) {
                // Joins the token header and the body with "|", so one string checks both.
                requests.add(ex.requestHeaders.getFirst("x-rpc-unify_token") + "|" + String(ex.requestBody.readBytes()))
                // The bound port is known only once the server exists, so the PORT placeholder is
                // replaced here.
                genMarkBody.replace("PORT", server.address.port.toString()).toByteArray()
            } else png
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        // The mark host of the environment is pointed at this machine through the app's own hook.
        WelteLorManager.addInterceptor { chain ->
            val local = chain.request().url.newBuilder().scheme("http").host("127.0.0.1").port(server.address.port).build()
            chain.proceed(chain.request().newBuilder().url(local).build())
        }
        WelteLorManager.init("app-1", WelteLorEnv.PROD)
    }

    private fun request(activity: Activity): Pair<Bitmap?, Int> {
        val latch = CountDownLatch(1)
        // On success the code is 0; on failure the bitmap is null and the code is the one
        // refreshFailed gives.
        var result: Pair<Bitmap?, Int> = null to 0
        WelteLorManager.startVerify(activity, "u:1,r:2", """{"game_token":"t","account_id":"9"}""", WelteLorTokenType.GAME_TOKEN,
            object : RefreshCallback {
                override fun refreshSuccess(markBitMap: Bitmap) { result = markBitMap to 0; latch.countDown() }
                override fun refreshFailed(errorMsg: String, code: Int) { result = null to code; latch.countDown() }
            })
        // await gives false after 20 seconds, so a missing callback fails the assert instead of
        // hanging the test.
        assertTrue(latch.await(20, TimeUnit.SECONDS))
        return result
    }

    @Test
    fun markIsGeneratedForTheUserAndDownloadedThenServedFromCache() {
        serve("""{"retcode":0,"data":{"url":"http://127.0.0.1:PORT/mark.png"}}""")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        WelteLorManager.attachWindow(activity.window)

        val (bitmap, _) = request(activity)
        assertEquals(4, bitmap!!.width)
        assertEquals(1, requests.size)
        // The token JSON {"game_token":"t","account_id":"9"} arrives as the header value
        // "game_token=t;account_id=9;", each pair followed by a semicolon.
        assertTrue(requests[0].startsWith("game_token=t;account_id=9;|"))
        assertTrue(requests[0].contains("\"app_id\":\"app-1\""))
        // The same user, token and screen again: the kept mark (stored just after the callback
        // returns) is handed back without a request.
        Thread.sleep(300)
        request(activity)
        // Still 1: the second call sent no genMark request.
        assertEquals(1, requests.size)
    }
}
