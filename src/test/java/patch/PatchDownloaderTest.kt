/*
 * Serves a 10000-byte patch from a loopback HttpServer with no Content-Length header. It checks
 * that PatchDownloader.downloadFile writes every byte, in order, to a file in a temporary cache
 * directory.
 */
package patch

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Test

class PatchDownloaderTest {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    @After
    fun stop() = server.stop(0)

    @Test
    fun patchServedWithoutContentLengthIsDownloadedWhole() {
        // Values cycle through 0 to 250, so a lost or reordered chunk changes the content.
        val patch = ByteArray(10000) { (it % 251).toByte() }
        server.createContext("/") { ex ->
            // Length 0: the body is sent chunked, with no Content-Length header.
            ex.sendResponseHeaders(200, 0)
            ex.responseBody.use { it.write(patch) }
        }
        server.start()
        val cacheDir = Files.createTempDirectory("patch").toFile()
        val file = PatchDownloader.downloadFile("http://localhost:${server.address.port}/7.patch", cacheDir, "7.patch")
        // The !! fails the test if downloadFile returned null.
        assertArrayEquals(patch, file!!.readBytes())
    }
}
