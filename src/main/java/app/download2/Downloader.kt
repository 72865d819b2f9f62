package app.download2

import app.downloader.DownloadListener
import app.log.Logger
import com.landaren.zennorio.commonlib.utils.SPUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

/**
 * Downloads one url to a file at a time. The number of bytes written so far is kept per url in
 * SP_TABLE_DOWNLOAD, so a later download with resume asks the server only for the rest
 * (an HTTP Range request). pause cancels the running request and keeps what was written.
 */
class Downloader {
    private var listener: DownloadListener? = null
    private val client = OkHttpClient()

    @Volatile
    private var call: Call? = null

    @Volatile
    private var downloading = false

    fun setListener(listener: DownloadListener): Downloader {
        this.listener = listener
        return this
    }

    fun isDownloading(): Boolean = downloading

    fun pause() {
        call?.cancel()
    }

    fun download(url: String, path: String, resume: Boolean = false, range: Long = 0L) {
        val file = File(path)
        file.parentFile?.mkdirs()
        // The saved offset is trusted only while the partial file still holds that many bytes.
        val start = if (resume && range > 0 && file.exists() && range <= file.length()) range else 0L
        val request = Request.Builder().url(url).apply {
            if (start > 0) header("Range", "bytes=$start-")
        }.build()
        downloading = true
        listener?.onStartDownload()
        val newCall = client.newCall(request)
        call = newCall
        newCall.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                downloading = false
                if (!call.isCanceled()) {
                    listener?.onFailDownload(url, e.message ?: e.toString(), true)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                response.use { write(call, it, url, file, start) }
            }
        })
    }

    private fun write(call: Call, response: Response, url: String, file: File, start: Long) {
        val body = response.body
        if (!response.isSuccessful || body == null) {
            downloading = false
            listener?.onFailDownload(url, "HTTP ${response.code}", false)
            return
        }
        // 206 continues the partial file; a full answer (200) rewrites it from the beginning.
        val offset = if (response.code == 206) start else 0L
        val length = body.contentLength()
        val total = if (length >= 0) offset + length else -1L
        val sp = SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_DOWNLOAD)
        var written = offset
        var lastPercent = -1
        try {
            RandomAccessFile(file, "rw").use { out ->
                // The file is given its full size at once, so the saved offset equals the file length only when complete (DownloadManager's test).
                out.setLength(if (total > 0) total else offset)
                out.seek(offset)
                val input = body.byteStream()
                val buffer = ByteArray(BUFFER_SIZE)
                while (true) {
                    val n = input.read(buffer)
                    if (n == -1) break
                    out.write(buffer, 0, n)
                    written += n
                    if (total > 0) {
                        val percent = (written * 100 / total).toInt()
                        if (percent != lastPercent) {
                            lastPercent = percent
                            sp.edit().putLong(url, written).apply()
                            listener?.onProgress(percent)
                        }
                    }
                }
            }
        } catch (e: IOException) {
            sp.edit().putLong(url, written).apply()
            downloading = false
            Logger.debug("download stopped at $written: ${e.message}")
            // A pause cancels the call, which ends the read with an IOException; that is no failure.
            if (!call.isCanceled()) {
                listener?.onFailDownload(url, e.message ?: e.toString(), true)
            }
            return
        }
        // The offset now equals the file length, which marks the download as complete.
        sp.edit().putLong(url, written).apply()
        downloading = false
        listener?.onFinishDownload(url, file.absolutePath)
    }

    companion object {
        private const val BUFFER_SIZE = 8 * 1024
    }
}
