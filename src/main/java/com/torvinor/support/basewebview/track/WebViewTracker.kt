package com.torvinor.support.basewebview.track

import android.os.SystemClock
import android.webkit.WebView
import com.torvinor.support.base.KibanaDataReport
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Load timings of the SDK web views, keyed by a per-view id: from the request to open (before
 * click) to the web view being built, and the page's own navigation timing once it has finished.
 * trackType tells the kind of page (for example 1 for notices). Lines go to the Kibana log queue.
 */
object WebViewTracker {

    private val clickTimes = ConcurrentHashMap<String, Long>()

    /**
     * Starts tracking afresh once the SDK's prod config is ready: open requests recorded before
     * it are dropped.
     */
    @JvmStatic
    fun init() {
        clickTimes.clear()
    }

    @JvmStatic
    fun generateWebViewId(): String = UUID.randomUUID().toString()

    @JvmStatic
    fun beforeWebViewClick(webViewId: String, trackType: Int) {
        clickTimes[webViewId] = SystemClock.elapsedRealtime()
    }

    @JvmStatic
    fun webViewCreated(webViewId: String, trackType: Int) {
        val clickTime = clickTimes[webViewId] ?: return
        report("webview_created", webViewId, trackType, mapOf("create_cost" to SystemClock.elapsedRealtime() - clickTime))
    }

    /**
     * Reads the finished page's navigation timing (window.performance.timing) and reports the
     * time to first byte, DOM ready and full load, in ms from navigation start.
     */
    @JvmStatic
    fun performance(view: WebView?, webViewId: String, trackType: Int) {
        val clickTime = clickTimes.remove(webViewId)
        view ?: return
        view.evaluateJavascript("JSON.stringify(window.performance.timing)") { value ->
            val params = HashMap<String, Any?>()
            params["url"] = view.url
            if (clickTime != null) {
                params["open_cost"] = SystemClock.elapsedRealtime() - clickTime
            }
            try {
                // The value comes back as a JSON string literal holding the JSON text.
                val timing = JSONObject(JSONObject("{\"t\":$value}").getString("t"))
                val start = timing.optLong("navigationStart")
                params["ttfb"] = timing.optLong("responseStart") - start
                params["dom_ready"] = timing.optLong("domContentLoadedEventEnd") - start
                params["load"] = timing.optLong("loadEventEnd") - start
            } catch (e: Exception) {
                params["timing_error"] = e.message
            }
            report("webview_performance", webViewId, trackType, params)
        }
    }

    /** A page of the web view failed to load; errorJson holds its url, code and message. */
    @JvmStatic
    fun webLoadError(errorJson: String, webViewId: String, trackType: Int) {
        clickTimes.remove(webViewId)
        report("webview_load_error", webViewId, trackType, mapOf("error" to errorJson))
    }

    internal fun report(event: String, webViewId: String, trackType: Int, params: Map<String, Any?>) {
        val data = HashMap<String, Any?>()
        data["module"] = "webview_track"
        data["event"] = event
        data["webview_id"] = webViewId
        data["webview_track_type"] = trackType
        data["combo_param"] = JSONObject(params).toString()
        KibanaDataReport.getInstance().report(data)
    }
}
