package com.torvinor.support.basewebview.js

import android.webkit.WebView
import com.torvinor.support.basewebview.h5log.WebviewH5Log
import com.torvinor.support.basewebview.h5log.WebviewType
import org.json.JSONObject

/**
 * A bridge that answers the page: callback runs the page's callback function (named in the
 * call) with {"retcode", "message", "data"}, on the web view's thread.
 */
abstract class BaseCallbackBridge : BaseBridge {

    fun callback(
        webView: WebView?,
        callback: String?,
        code: Int,
        message: String,
        data: Map<String, Any>?,
        webviewType: WebviewType?,
        webViewKey: String?
    ) {
        if (webView == null || callback.isNullOrEmpty()) {
            return
        }
        val result = JSONObject()
        result.put("retcode", code)
        result.put("message", message)
        result.put("data", JSONObject(data ?: emptyMap<String, Any>()))
        val script = "javascript:$callback($result)"
        webView.post { webView.evaluateJavascript(script, null) }
        WebviewH5Log.h5Report(
            "webview_js_callback",
            webViewKey,
            mapOf("callback" to callback, "retcode" to code),
            webviewType
        )
    }
}
