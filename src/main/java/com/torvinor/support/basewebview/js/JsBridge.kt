package com.torvinor.support.basewebview.js

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.torvinor.support.basewebview.h5log.WebviewH5Log
import com.torvinor.support.basewebview.h5log.WebviewType
import org.json.JSONObject

/**
 * The object a page reaches as window.<name>. The page posts one JSON message per call,
 * {"method": "...", "data" or "payload": {...}, "callback": "..."}; the bridge registered in
 * JsFactory under that method runs it on the main thread. Unknown methods are logged and dropped.
 */
class JsBridge(
    private val webView: WebView,
    private val type: WebviewType,
    private val webViewKey: String?
) {

    @JavascriptInterface
    fun postMessage(message: String?) {
        val json = try {
            JSONObject(message ?: "")
        } catch (e: Exception) {
            report("webview_js_call_combo_invalid_message", null, message)
            return
        }
        val method = json.optString("method")
        val data = json.optJSONObject("payload") ?: json.optJSONObject("data")
        val callback = json.optString("callback").takeIf { it.isNotEmpty() }
        val bridge = JsFactory.get(method)
        if (bridge == null) {
            report("webview_js_call_combo_no_such_method", method, message)
            return
        }
        report("webview_js_call_combo", method, null)
        webView.post { bridge.invoke(webView, data, callback, type, webViewKey) }
    }

    private fun report(key: String, method: String?, message: String?) {
        val params = hashMapOf<String, Any?>("method" to method)
        if (message != null) params["message"] = message
        WebviewH5Log.h5Report(key, webViewKey, params, type)
    }
}
