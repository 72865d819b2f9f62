/*
 * Checks DownloadManager's pause and resume against an in-process HTTP server that serves a fixed
 * 200,000-byte file. A request without a Range header gets 200, and the answer stalls after the
 * first half until the test opens the gate latch. A request with "bytes=N-" gets 206 and bytes
 * from N to the end. Each request's Range header, or "" if it has none, is queued in ranges, so
 * the test can check what the resumed request asked for. The second test puts an empty file at the
 * target path and checks that the whole file is still downloaded.
 */
package app.download

import app.downloader.DownloadListener
import app.util4.AppUtils
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest {
    /**
     * The byte pattern is index*7 mod 253, so the contents differ by position; for example, index
     * 40 holds 280 mod 253 = 27, and a misplaced chunk fails the final comparison.
     */
    private val file = ByteArray(200_000) { (it * 7 % 253).toByte() }
    private val ranges = LinkedBlockingQueue<String>()
    /**
     * Holds the first, unranged response half way through; opened by the test or by stop().
     */
    private val gate = CountDownLatch(1)
    /**
     * Port 0 takes a free ephemeral port, read back through server.address.port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/f.bin") { ex ->
            val range = ex.requestHeaders.getFirst("Range")
            ranges.add(range ?: "")
            try {
                // Turns "bytes=100000-" into 100000; a missing header gives 0, the whole file.
                val from = range?.removePrefix("bytes=")?.removeSuffix("-")?.toInt() ?: 0
                val half = file.size / 2
                // For example, "bytes 100000-199999/200000" when resuming at 100000.
                if (range != null) ex.responseHeaders.set("Content-Range", "bytes $from-${file.size - 1}/${file.size}")
                // The declared length is what remains from the start offset: 200000 for a full
                // request, 100000 for a resume at 100000.
                ex.sendResponseHeaders(if (range != null) 206 else 200, (file.size - from).toLong())
                if (range == null) {
                    // The first answer stalls half way until the test has paused.
                    ex.responseBody.write(file, 0, half)
                    ex.responseBody.flush()
                    // Waits at most 10 seconds, so a test that never opens the gate cannot hang
                    // the server thread forever.
                    gate.await(10, TimeUnit.SECONDS)
                }
                // The unranged answer continues from the half it already sent; a ranged one starts
                // at its requested offset.
                val rest = if (range == null) half else from
                ex.responseBody.write(file, rest, file.size - rest)
                ex.close()
            } catch (e: IOException) {
            }
        }
        // A cached pool lets the resumed request be served while the first handler may still be
        // blocked on the gate.
        executor = Executors.newCachedThreadPool()
        start()
    }

    @After
    fun stop() {
        // Opens the gate before stopping, so a stalled handler thread can finish.
        gate.countDown()
        server.stop(0)
    }

    @Test
    fun pauseIsNoFailureAndRestartAsksOnlyForTheRest() {
        AppUtils.setApplication(RuntimeEnvironment.getApplication())
        val events = LinkedBlockingQueue<String>()
        val manager = DownloadManager()
        val url = "http://127.0.0.1:${server.address.port}/f.bin"
        manager.start(url, "f.bin", true, object : DownloadListener {
            override fun onStartDownload() {}
            // Each progress report at or above 40 adds another "half" entry, so several may queue
            // up.
            override fun onProgress(progress: Int) { if (progress >= 40) events.add("half") }
            override fun onFinishDownload(url: String, path: String) { events.add("finish $path") }
            override fun onFailDownload(url: String, errorInfo: String, isIo: Boolean) { events.add("fail $errorInfo") }
        })
        // The first half has arrived while the server is stalled, which is the moment to pause.
        assertEquals("half", events.poll(10, TimeUnit.SECONDS))
        manager.pause()
        val deadline = System.currentTimeMillis() + 60_000
        // Polls every 10 ms, for up to 60 seconds, until the manager reports it has stopped.
        while (manager.isDownloading() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertFalse(manager.isDownloading())
        // Lets the stalled server finish its answer; a paused download must not report success or
        // failure from it.
        gate.countDown()
        // Gives any late callback 200 ms to arrive before the events are checked.
        Thread.sleep(200)
        assertTrue("a pause is no failure: $events", events.none { it.startsWith("fail") || it.startsWith("finish") })

        val path = File(AppUtils.getCachePath() + "/soda_download/f.bin")
        events.clear()
        manager.restart()
        // Skips leftover "half" entries and takes the first other event; the sequence ends and
        // yields null after 10 seconds without one.
        val end = generateSequence { events.poll(10, TimeUnit.SECONDS) }.firstOrNull { it != "half" }
        assertEquals("finish ${path.absolutePath}", end)
        // The second request asks only for what the paused one had not yet written.
        assertEquals("", ranges.poll())
        // The second recorded request is the resume, whose start offset is parsed the same way as
        // the server does.
        val from = ranges.poll()!!.removePrefix("bytes=").removeSuffix("-").toInt()
        // Only the first 100,000 bytes were sent before the pause, so the resume point must lie in
        // 1..100000.
        assertTrue("resumed at $from", from > 0 && from <= file.size / 2)
        // Rejoining the two parts must give back exactly the served file.
        assertArrayEquals(file, path.readBytes())
    }

    @Test
    fun anEmptyFileLeftFromAnEarlierStartIsDownloadedAgain() {
        AppUtils.setApplication(RuntimeEnvironment.getApplication())
        // The gate is opened first, so the unranged answer is sent whole without stalling.
        gate.countDown()
        val path = File(AppUtils.getCachePath() + "/soda_download/empty.bin")
        path.parentFile!!.mkdirs()
        // A zero-length file at the target path must not count as a finished download.
        path.writeBytes(ByteArray(0))
        val events = LinkedBlockingQueue<String>()
        DownloadManager().start("http://127.0.0.1:${server.address.port}/f.bin", "empty.bin", true, object : DownloadListener {
            override fun onStartDownload() {}
            override fun onProgress(progress: Int) {}
            override fun onFinishDownload(url: String, path: String) { events.add("finish $path") }
            override fun onFailDownload(url: String, errorInfo: String, isIo: Boolean) { events.add("fail $errorInfo") }
        })
        // Ends in success, with the full 200,000 bytes written over the empty file.
        assertEquals("finish ${path.absolutePath}", events.poll(10, TimeUnit.SECONDS))
        assertArrayEquals(file, path.readBytes())
    }
}
