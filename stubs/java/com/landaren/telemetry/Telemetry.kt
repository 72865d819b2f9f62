// Stand-in for the outside log-upload SDK, under the calls the attribution reporter makes: while the
// upload service of a URL runs, each report is posted to that URL at once on a background thread
// (the real SDK batches and caches them).
package com.landaren.telemetry

import android.content.Context
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.Executors

object Telemetry {
    private val client = OkHttpClient()
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "telemetry_upload") }
    private val running = mutableSetOf<String>()
    private var config = ""

    @JvmStatic
    fun initEnv(context: Context, deviceOffsetTime: Long, serverOffsetTime: Long) {}

    @JvmStatic
    fun setConfig(json: String) {
        config = json
    }

    @JvmStatic
    @Synchronized
    fun startLogUploadService(url: String) {
        running.add(url)
    }

    @JvmStatic
    @Synchronized
    fun stopLogUploadService(url: String) {
        running.remove(url)
    }

    @JvmStatic
    @Synchronized
    fun reportToLogUpload(url: String, data: String, priority: Int, immediately: Boolean) {
        if (url !in running) throw IllegalStateException("log upload service of $url not started")
        val request = Request.Builder().url(url).post("[$data]".toRequestBody("application/json".toMediaType())).build()
        executor.execute { runCatching { client.newCall(request).execute().close() } }
    }
}
