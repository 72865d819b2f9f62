/*
 * Runs an in-process HTTP server for a 300 000-byte file and lets a DownloadDialog follow
 * UpgradeManager's download of it. The server writes half of the file, then either the rest or
 * nothing. The test cuts the first response short and expects the failure view with a retry
 * button. Clicking retry must install the whole file from the cache path and show the finished
 * view. Each request's Range header is queued, which shows that the retry resumed from a byte
 * offset instead of starting over.
 */
package com.landaren.zennorio.upgrade.ui

import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.language.LocaleManager
import app.upgrade.UpgradeManager
import app.util4.AppUtils
import com.landaRen.cloudgames.ys.R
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The upgrade APK download as UpgradeDialog starts it: the DownloadDialog listens to
 * UpgradeManager's DownloadManager, which fetches the file from a small local HTTP server.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadDialogTest {
    /**
     * The bytes follow a repeating pattern rather than zeros, so a resumed copy joined at the
     * wrong offset fails the byte comparison.
     */
    private val apk = ByteArray(300_000) { (it * 31 % 251).toByte() }
    private val half = apk.size / 2
    /**
     * Holds one entry per request in arrival order, with an empty string for a request without a
     * Range header.
     */
    private val ranges = LinkedBlockingQueue<String>()
    /**
     * Holds back the second half of a plain response until released; stop() releases it, so a
     * handler still waiting does not hold up shutdown.
     */
    private val gate = CountDownLatch(1)
    private var dropFirst = false
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/app.apk") { ex ->
            val range = ex.requestHeaders.getFirst("Range")
            ranges.add(range ?: "")
            try {
                // A plain request gets status 200 with the full length announced but only half
                // written; a range request gets 206 with the bytes from the requested offset to
                // the end.
                if (range == null) {
                    ex.sendResponseHeaders(200, apk.size.toLong())
                    ex.responseBody.write(apk, 0, half)
                    ex.responseBody.flush()
                    // Dropped: closing short of the announced length breaks the connection.
                    if (!dropFirst && gate.await(10, TimeUnit.SECONDS)) ex.responseBody.write(apk, half, apk.size - half)
                } else {
                    // For example, bytes=150000- parses to 150000, and the answer carries
                    // Content-Range bytes 150000-299999/300000 and 150000 bytes.
                    val from = range.removePrefix("bytes=").removeSuffix("-").toInt()
                    ex.responseHeaders.set("Content-Range", "bytes $from-${apk.size - 1}/${apk.size}")
                    ex.sendResponseHeaders(206, (apk.size - from).toLong())
                    ex.responseBody.write(apk, from, apk.size - from)
                }
                ex.close()
            } catch (e: IOException) {
            }
        }
        executor = Executors.newCachedThreadPool()
        start()
    }
    private val url = "http://127.0.0.1:${server.address.port}/app.apk"
    private val installs = LinkedBlockingQueue<String>()

    @After
    fun stop() {
        gate.countDown()
        server.stop(0)
    }

    private fun await(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** As UpgradeDialog.startDownload does. */
    private fun startDownload(): DownloadDialog {
        AppUtils.setApplication(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = DownloadDialog(activity, DownloadDialog.Status.DOWNLOADING, { installs.add(it) }, 1, "6.6.0", url)
        // The dialog is passed as the download's listener, and the install callback given to it
        // queues the path that assertInstalledWhole polls.
        UpgradeManager.getStore().start(url, "app.apk.tmp", true, dialog)
        dialog.show()
        return dialog
    }

    private fun DownloadDialog.text() = findViewById<TextView>(R.id.mDescription)!!.text.toString()
    private fun DownloadDialog.bar() = findViewById<ProgressBar>(R.id.mProgressOfDownload)!!

    private fun assertInstalledWhole(dialog: DownloadDialog) {
        val path = installs.poll(10, TimeUnit.SECONDS)!!
        // The installed path must be the temp file name inside soda_download under the cache path,
        // and its content must equal the whole array.
        assertEquals(File(AppUtils.getCachePath() + "/soda_download/app.apk.tmp").absolutePath, path)
        assertArrayEquals(apk, File(path).readBytes())
        await("finished view") { dialog.text() == LocaleManager.getText("upgrade_download_finished") }
        assertEquals(View.GONE, dialog.bar().visibility)
        assertEquals(LocaleManager.getText("upgrade_download_start_install"),
            dialog.findViewById<TextView>(R.id.mBtnConfirm)!!.text.toString())
    }

    @Test
    fun brokenDownloadOffersRetryThatAsksOnlyForTheRest() {
        dropFirst = true
        val dialog = startDownload()
        await("failure view") { dialog.text() == LocaleManager.getText("upgrade_download_network_error") }
        val confirm = dialog.findViewById<TextView>(R.id.mBtnConfirm)!!
        assertEquals(LocaleManager.getText("retry"), confirm.text.toString())

        confirm.performClick()
        assertInstalledWhole(dialog)
        // The retry asked only for what the broken answer had not delivered.
        assertEquals("", ranges.poll())
        val from = ranges.poll()!!.removePrefix("bytes=").removeSuffix("-").toInt()
        assertTrue("resumed at $from", from in 1..half)
    }
}
