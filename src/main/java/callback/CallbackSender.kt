package callback

import app.bridge2.WebBridge
import app.webview.WebViewTarget

/**
 * Answers a JS call: runs the page's callback with the JSON result.
 */
object CallbackSender {
    fun send(target: WebViewTarget, callback: String, json: String) {
        WebBridge.callWebMethod(target, callback, json)
    }
}
