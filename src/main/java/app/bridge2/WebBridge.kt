/*
 * Helpers for web views: calling a function in a page, checking URL schemes and hosts, and writing
 * cookies for two fixed cookie domains. callWebMethod builds a javascript: URL, posts a
 * CallWebMethodTask to the view's host, and that task evaluates the script and passes any real
 * result to a WebCallback. The cookie methods all use the shared CookieManager instance.
 */
package app.bridge2

import android.net.Uri
import android.webkit.CookieManager
import app.log.Logger
import app.webview.WebViewTarget
import webconfig.SoraWebManager

object WebBridge {

    fun callWebMethod(webView: WebViewTarget, methodName: String, callbackStr: String, callback: WebCallback? = null) {
        // Example: methodName "close" with callbackStr "{a:1}" gives
        // javascript:mhyWebBridge("close",{a:1}). A blank callbackStr leaves out the second
        // argument.
        var url = "javascript:mhyWebBridge(\"$methodName\"" + if (callbackStr.isBlank()) "" else ",$callbackStr"
        url += ")"
        Logger.debug("callbackWebMethod url:$url")
        // The script runs later, when the host runs the posted task, not during this call.
        webView.host.post(CallWebMethodTask(webView, url, callback))
    }

    /**
     * 是否为http或https链接
     */
    fun isHttpUrl(url: String?): Boolean {
        return url != null && url.startsWith("http") || url != null && url.startsWith("https")
    }

    fun isKnownDomain(url: String): Boolean {
        // Matches the domain as a suffix of the url's host.
        val host = Uri.parse(url).host ?: return false
        // Example: host "a.community.example" matches, but the bare "community.example" does not,
        // because the leading dot is part of the suffix.
        return host.endsWith(".gamestudio.example") || host.endsWith(".community.example")
    }

    fun formatCookie(key: String, value: String): String {
        return "$key=$value;"
    }

    fun setCookies(map: HashMap<String, String>) {
        // 所有键的值都置为空，用于清除这些Cookie
        val paramsMap = HashMap<String, String>()
        map.forEach { paramsMap[it.key] = "" }

        val cookieManager = CookieManager.getInstance()
        paramsMap.forEach {
            var cookie = formatCookie(it.key, it.value)
            // Each cleared key is written as "key=;" under both cookie domains.
            cookieManager.setCookie(".gamestudio.example", cookie)
            cookieManager.setCookie(".community.example", cookie)
        }
    }

    /**
     * 同步配置中的Cookies到Web
     * @return 同步后读取到的Cookie不为空时返回true，否则返回false
     */
    fun syncCookies(): Boolean {
        val cookieManager = CookieManager.getInstance()
        // Each configured cookie is written as "key=value;" under both domains.
        for (cookie in SoraWebManager.getConfig().getCookieMap()) {
            var newCookie = formatCookie(cookie.key, cookie.value)
            cookieManager.setCookie(".gamestudio.example", newCookie)
            cookieManager.setCookie(".community.example", newCookie)
        }
        // Only the first domain is read back to decide the result.
        var newCookie = cookieManager.getCookie(".gamestudio.example")
        Logger.debug("syncCookie newCookie:$newCookie")
        return !newCookie.isNullOrBlank()
    }

    private class CallWebMethodTask(
        private val webView: WebViewTarget,
        private val script: String,
        private val callback: WebCallback?
    ) : Runnable {
        override fun run() {
            webView.evaluateJavascript(script) {
                // Blank results and the literal "null" that evaluateJavascript reports for a null
                // value are dropped.
                if (it.isNotBlank() && it != "null") {
                    callback?.onResult(it)
                }
            }
        }
    }
}
