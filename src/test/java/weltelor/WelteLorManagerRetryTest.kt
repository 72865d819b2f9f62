package weltelor

import android.app.Activity
import android.graphics.Bitmap
import com.landaren.sdk.weltelor.constant.WelteLorEnv
import com.landaren.sdk.weltelor.constant.WelteLorTokenType
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The intercepted client is built once per JVM, so this case has its own class (and fork) beside
 * WelteLorManagerTest.
 */
@RunWith(RobolectricTestRunner::class)
class WelteLorManagerRetryTest {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val requests = mutableListOf<String>()

    @After
    fun stop() = server.stop(0)

    private fun request(activity: Activity, content: String): Pair<Bitmap?, Int> {
        val latch = CountDownLatch(1)
        var result: Pair<Bitmap?, Int> = null to 0
        WelteLorManager.startVerify(activity, content, """{"game_token":"t","account_id":"9"}""", WelteLorTokenType.GAME_TOKEN,
            object : RefreshCallback {
                override fun refreshSuccess(markBitMap: Bitmap) { result = markBitMap to 0; latch.countDown() }
                override fun refreshFailed(errorMsg: String, code: Int) { result = null to code; latch.countDown() }
            })
        assertTrue(latch.await(20, TimeUnit.SECONDS))
        return result
    }

    @Test
    fun markForAnotherUserIsRequestedAgainAfterItsRequestFailed() {
        // genMark answers with a mark, then with a server error, then with a mark again.
        val ok = """{"retcode":0,"data":{"url":"http://localhost:PORT/mark.png"}}"""
        val answers = listOf(ok, """{"retcode":-1,"message":"busy"}""", ok)
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", it) }.toByteArray()
        server.createContext("/") { ex ->
            val body = if (ex.requestURI.path.endsWith("genMark")) {
                requests.add(String(ex.requestBody.readBytes()))
                answers[requests.size - 1].replace("PORT", server.address.port.toString()).toByteArray()
            } else png
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        // The mark host of the environment is pointed at this machine through the app's own hook.
        WelteLorManager.addInterceptor { chain ->
            val local = chain.request().url.newBuilder().scheme("http").host("localhost").port(server.address.port).build()
            chain.proceed(chain.request().newBuilder().url(local).build())
        }
        WelteLorManager.init("app-1", WelteLorEnv.PROD)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        assertEquals(4, request(activity, "u:1,r:2").first!!.width)
        // The mark is kept just after the callback returns.
        Thread.sleep(300)
        assertEquals(-10005, request(activity, "u:2,r:2").second)
        // The second user asks again: a new request, not the first user's kept mark.
        assertEquals(0, request(activity, "u:2,r:2").second)
        assertEquals(3, requests.size)
        assertTrue(requests[2].contains("u:2,r:2"))
    }
}
