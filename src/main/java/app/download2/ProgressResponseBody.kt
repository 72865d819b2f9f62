package app.download2

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer

/**
 * Wraps a download's body and, while enabled, tells the listener how many percent of it have
 * been read, and when it has been read to the end.
 */
class ProgressResponseBody(
    private val body: ResponseBody,
    private val listener: DownloadListener2,
    private var enabled: Boolean
) : ResponseBody() {

    private var lastPercent = -1

    private val source: BufferedSource by lazy {
        object : ForwardingSource(body.source()) {
            private var read = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                val n = super.read(sink, byteCount)
                if (!enabled) return n
                if (n == -1L) {
                    listener.onComplete()
                } else {
                    read += n
                    val length = body.contentLength()
                    if (length > 0) {
                        val percent = (read * 100 / length).toInt()
                        // Each percent is reported once.
                        if (percent != lastPercent) {
                            lastPercent = percent
                            listener.onProgress(percent)
                        }
                    }
                }
                return n
            }
        }.buffer()
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun source(): BufferedSource = source
}
