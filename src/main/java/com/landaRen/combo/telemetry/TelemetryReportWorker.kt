package com.landaren.combo.telemetry

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.tracer.db.TraceEventDao
import com.torvinor.framework.utils.ComboLog
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Keeps trace events in TraceEventDao and sends them, up to BATCH at a time, as a JSON array to
 * the "traceUrl" of the current environment; sent rows are deleted, failed ones stay for the
 * next event.
 */
object TelemetryReportWorker {
    private const val BATCH = 20
    private val thread = HandlerThread("combo-trace").apply { start() }
    private val handler = Handler(thread.looper)
    private val client = OkHttpClient()

    fun init(context: Context) {
        handler.post { TraceEventDao.init(context) }
    }

    fun reportSDKTraceEvent(event: String) {
        handler.post {
            TraceEventDao.insert(event)
            upload()
        }
    }

    private fun upload() {
        val url = ConfigCenter.currentConfig().optUrl("traceUrl") ?: return
        val events = TraceEventDao.queryCountEvents(BATCH)
        if (events.isEmpty()) return
        val body = events.joinToString(",", "[", "]").toRequestBody("application/json; charset=utf-8".toMediaType())
        try {
            client.newCall(Request.Builder().url(url).post(body).build()).execute().use {
                if (it.isSuccessful) TraceEventDao.deleteOldestEvents(events.size)
            }
        } catch (e: Exception) {
            ComboLog.w("trace upload failed", e)
        }
    }
}
