package com.landaRen.sdk.webview.common.system.software.broswer

import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.landaRen.sdk.webview.common.utils.UnityUtils
import com.landaRen.sdk.webview.entity.event.WebPageEvent
import com.torvinor.support.basewebview.h5log.WebviewH5Log
import com.torvinor.support.basewebview.h5log.WebviewType
import org.json.JSONObject

/**
 * The in-game page's link to the game, reached by the page as window.messageHandlers: a page
 * message (postMessage) and a uniwebview:// link that the page opens (jsCallNative) both go to
 * the game as OnGetWebViewMessage of the web view's game object. The other way, callMiHoYoGameJS
 * fires an app event (keyboard up/down) on the page's window as a DOM event. After
 * onWebDialogStop the page's messages are dropped.
 */
class JsBridge(
    @Suppress("UNUSED_PARAMETER") activity: Activity?,
    private val webView: WebView,
    private val name: String
) {

    @Volatile
    private var stopped = false

    @JavascriptInterface
    fun postMessage(message: String?) {
        if (message == null) {
            return
        }
        webView.post { jsCallNative(name, message) }
    }

    fun jsCallNative(name: String, message: String) {
        if (stopped) {
            return
        }
        UnityUtils.sendUnityMessage(name, "OnGetWebViewMessage", message)
        WebviewH5Log.h5Report(
            "webview_js_send_to_game",
            name,
            mapOf("uni_event_name" to "OnGetWebViewMessage", "message" to message),
            WebviewType.WEBVIEW_TYPE_ACTIVITY
        )
    }

    fun callMiHoYoGameJS(event: WebPageEvent) {
        if (stopped) {
            return
        }
        val script = "javascript:window.dispatchEvent(new CustomEvent(" +
            JSONObject.quote(event.eventName) + ", {detail: " + event.data + "}))"
        webView.post { webView.evaluateJavascript(script, null) }
    }

    fun onWebDialogStop() {
        stopped = true
    }
}
