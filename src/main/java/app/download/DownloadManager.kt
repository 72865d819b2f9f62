/*
 * Downloads a file into the app cache through one shared Downloader and can resume from a byte
 * offset saved in shared preferences under the URL. start builds the cache path and reports the
 * call. startDownload stores the url, file name, resume flag and caller listener before handing
 * the work to the Downloader. Events return through innerListener, and restart replays the last
 * stored request.
 */
package app.download

import android.net.Uri
import app.util4.AppUtils
import com.landaren.zennorio.commonlib.utils.SPUtils
import app.download2.Downloader
import app.downloader.DownloadListener
import app.h5log.H5LogReporter
import app.log.Logger
import java.io.File

class DownloadManager {
    // 网络请求下载
    private var listener: DownloadListener? = null
    private var url = ""
    private var fileName = ""
    private var resume = false
    private var downloader = Downloader()

    /**
     * Reads the listener field when each event arrives, so a later startDownload with another
     * listener redirects events already in flight; while the field is null, events are dropped.
     */
    private val innerListener = object : DownloadListener {
        override fun onFinishDownload(url: String, path: String) {
            listener?.onFinishDownload(url, path)
        }

        override fun onStartDownload() {
            listener?.onStartDownload()
        }

        override fun onProgress(progress: Int) {
            listener?.onProgress(progress)
        }

        override fun onFailDownload(url: String, errorInfo: String, isIo: Boolean) {
            listener?.onFailDownload(url, errorInfo, isIo)
        }

    }

    /**
     * Does nothing before the first startDownload or while a transfer runs. It rebuilds the path
     * under the cache download folder from the stored file name, whatever folder the earlier path
     * used.
     */
    fun restart() {
        if (listener != null && !downloader.isDownloading()) {
            listener?.let { start(url, fileName, resume, it) }
        }
    }

    fun start(
        downloadUrl: String,
        fileName: String,
        breakpoint: Boolean,
        downloadListener: DownloadListener
    ) {
        val path = AppUtils.getCachePath() + "/soda_download/" + fileName
        val step = "callDownload"
        H5LogReporter.getInstance().reportDownloader(
            mutableMapOf(
                "step" to step,
                "url" to downloadUrl,
                "path" to path,
                "fromBreakpoint" to breakpoint
            )
        )
        startDownload(downloadUrl, path, breakpoint, downloadListener)
    }

    fun startDownload(
        downloadUrl: String,
        path: String,
        fromBreakpoint: Boolean,
        downloadListener: DownloadListener,
    ) {
        this.url = downloadUrl
        resume = fromBreakpoint
        this.listener = downloadListener
        // Keeps only the last segment, e.g. "/cache/soda_download/a.apk" gives "a.apk"; a null
        // segment becomes an empty name.
        fileName = Uri.parse(path).lastPathSegment ?: ""
        Logger.debug("sodaDownload path:$path")
        if (fromBreakpoint) {
            // Continue from the byte offset saved for this url when a partial file exists
            var range = 0L
            val file = File(path)
            if (file.exists()) {
                // Offset 0 when nothing was saved for this URL; a missing file also leaves range
                // at 0 while resume is still passed as true.
                range = SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_DOWNLOAD).getLong(downloadUrl, 0)
                // Integer percentage, e.g. range 512 of a 2048-byte file logs 25.
                Logger.debug("sodaDownload 文件已下载${(if (file.length() > 0) range * 100 / file.length() else 0L).toInt()}%  range:$range, fileLength:${file.length()}")
                // A non-empty file whose length equals the saved offset counts as complete, so the
                // caller hears of it directly with an empty url and the Downloader is never
                // started.
                if (file.length() > 0 && range == file.length()) {
                    Logger.debug("sodaDownload 上次文件已下载完成")
                    downloadListener.onFinishDownload("", path)
                    return
                }
            }
            H5LogReporter.getInstance().reportDownloader(
                mutableMapOf(
                    "step" to "startDownloadWithBreakpoint",
                    "url" to downloadUrl,
                    "path" to path,
                    "range" to range,
                )
            )
            downloader.setListener(innerListener)
                .download(
                    url = downloadUrl,
                    path = path,
                    resume = fromBreakpoint,
                    range = range,
                )
        } else {
            downloader.setListener(innerListener)
                .download(url = downloadUrl, path = path)

        }
    }

    fun isDownloading() = downloader.isDownloading()

    /**
     * Only an active transfer is paused; the stored request remains for restart.
     */
    fun pause() {
        if (downloader.isDownloading()) {
            downloader.pause()
        }
    }
}
