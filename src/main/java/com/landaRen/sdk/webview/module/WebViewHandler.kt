/*
 * Singleton that delivers share results back to a page. It finds the cached web view by key and
 * calls its menu share bridge with the callback name, code, message and data. Missing web view,
 * content view or bridge ends the call quietly, and any exception is only logged.
 */
package com.landaRen.sdk.webview.module

import com.torvinor.support.basewebview.h5log.WebviewType
import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaRen.support.utils.LogUtils

internal class WebViewHandler {

    /**
     * Returns the value's toString, or "" when the key is absent or maps to null.
     */
    private fun safeValue(param: Map<String, Any>, key: String): String {

        return if (param[key] != null) {
            param[key].toString()
        } else {
            ""
        }
    }

    fun shareCallback(webViewKey: String?, callbackName: String?, code: Int, message: String?, map: Map<String, Any>?, type: WebviewType?) {
        try {
            val cacheMiHoYoWebView = MiHoYoWebview.get(webViewKey)
            if (cacheMiHoYoWebView == null) {
                LogUtils.d("shareCallback failed | cacheMiHoYoWebView is null")
                return
            }
            // A null message is sent as "". If contentWebView or its share bridge is null, the
            // safe calls skip the callback.
            cacheMiHoYoWebView.contentWebView?.onMenuShareBridge
                ?.callback(cacheMiHoYoWebView.contentWebView?.webView, callbackName, code, message
                    ?: "", map, type, webViewKey)
        } catch (e: Exception) {
            LogUtils.d("shareCallback", e)
        }
    }
    
    /**
     * instance is a var, so it can be replaced; it starts as the holder's single object, created
     * on first access.
     */
    companion object {
        var instance: WebViewHandler = HandlerHolder.holder
    }

    object HandlerHolder {
        val holder: WebViewHandler = WebViewHandler()
    }
}
