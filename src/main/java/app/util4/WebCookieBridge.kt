/*
 * Connects web pages to native login state: it gates JS bridge calls by page host and login, sends
 * results back to the page, and writes login cookies into the shared CookieManager. checkAccess
 * answers a rejected call itself through sendCallback, which wraps a method name and a JSON
 * payload in a script and posts a CallbackPostTask to the view's host so the script runs later on
 * that host's queue. The cookie functions share buildCookieMap and formatCookie and write each
 * entry to both allowed domains, except syncCookieToken, which writes one.
 */
package app.util4

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.webkit.CookieManager
import app.h5log.LoginManager2
import app.log.Logger
import app.webview.WebViewTarget
import app.util4.AppUtils.isDebugPanelEnabled
import app.util4.JsonUtils.GSON
import com.landaren.sora.web.core.bridge.WebViewJsCallbackBean
import com.landaren.sora.web.core.bean.JSJsonParamsBean
import java.util.HashMap

object WebCookieBridge {

    /**
     * Returns false after answering the JS callback itself, so callers must stop. Retcode 403
     * means the page host is not allowed, -100 means not logged in. Domain runs first, and it is
     * skipped while the debug panel is on.
     */
    fun checkAccess(
        webView: WebViewTarget,
        jSJsonParamsBean: JSJsonParamsBean,
        needAuthDomain: Boolean = true,
        needAuthLogin: Boolean = true
    ): Boolean {
        if (needAuthDomain && !isDebugPanelEnabled()) {
            // A null url falls back and then fails the host check below, because it has no https
            // scheme.
            val url = webView.url ?: ""
            if (!isGameHostUrl(url)) {
                val json = WebViewJsCallbackBean()
                json.retcode = 403
                sendCallback(webView, jSJsonParamsBean.callback, GSON.toJson(json))
                return false
            }
        }

        // The login state is queried even when needAuthLogin is false; only the result's use
        // depends on the flag.
        if (!LoginManager2.isLoggedIn() && needAuthLogin) {
            val json = WebViewJsCallbackBean()
            json.retcode = -100
            sendCallback(webView, jSJsonParamsBean.callback, GSON.toJson(json))
            return false
        }
        return true
    }

    fun sendCallback(
        webView: WebViewTarget,
        methodName: String,
        callbackStr: String,
        callback: JsResultCallback? = null
    ) {
        // The payload is pasted into the script unchanged, so callbackStr must already be a valid
        // JS expression such as the JSON from GSON.
        val url = "javascript:mhyWebBridge(\"$methodName\",$callbackStr)"
        Logger.debug("kkkkkkkk", "callbackWebMethod url --> $url")
        // Posting defers evaluation, so this returns before the script runs and any result comes
        // back later through the callback.
        webView.host.post(CallbackPostTask(callbackStr, webView, methodName, callback, url))
    }

    private fun isGameHostUrl(url: String): Boolean {
        val uri = try {
            Uri.parse(url)
        } catch (e: Exception) {
            return false
        }
        // The scheme is compared case-insensitively, so only https pages pass and plain http is
        // rejected.
        if (!"https".equals(uri.scheme, ignoreCase = true)) {
            return false
        }
        val host = uri.host?.lowercase() ?: return false
        // A host matches when it equals a domain without its leading dot or ends with the dotted
        // form, so subdomains pass, but a host that only shares trailing letters without the dot
        // does not.
        return listOf(".gamehost.example", ".gamehost-alt.example").any { domain ->
            host == domain.removePrefix(".") || host.endsWith(domain)
        }
    }

    fun isHttpUrl(url: String?): Boolean {
        return if (TextUtils.isEmpty(url)) {
            // The prefixes are case-sensitive, so an upper-case scheme returns false.
            false
        } else url!!.startsWith("http://") || url.startsWith("https://")
    }

    interface JsResultCallback {
        fun onResult(result: String)
    }

    fun buildCookieMap(
        stoken: String,
        ltoken: String,
        accountId: String,
        cookieToken: String,
        loginTicket: String
    ): Map<String, String> {

        // The account id is stored under three keys, giving seven entries in all.
        val map = HashMap<String, String>()
        map["stoken"] = stoken
        map["ltoken"] = ltoken
        map["ltuid"] = accountId
        map["stuid"] = accountId
        map["account_id"] = accountId

        map["cookie_token"] = cookieToken
        map["login_ticket"] = loginTicket
        // The tokens are masked and only the account id appears in the log.
        Logger.debug(
            "web",
            "cookie --> ltoken:*** ltuid:$accountId account_id:$accountId cookie_token:***"
        )
        return map
    }

    fun formatCookie(key: String, value: String): String {
        return "$key=$value;"
    }

    fun clearLoginCookies() {
        val cookieManager = CookieManager.getInstance()
        // Each of the seven keys is written with an empty value, to both domains.
        val values = buildCookieMap("", "", "", "", "")
        for ((key, value) in values) {
            val cookie = formatCookie(key, value)
            cookieManager.setCookie(".gamehost-alt.example", cookie)
            cookieManager.setCookie(".gamehost.example", cookie)
        }
    }

    fun syncCookies(context: Context): Boolean {
        val cookieManager = CookieManager.getInstance()
        // Every missing preference defaults to an empty string, so any cookie whose key is absent
        // is written with an empty value.
        val preferences = context.getSharedPreferences("mihoyo_login", Context.MODE_PRIVATE)
        val ltoken = preferences.getString("login_ltoken", "")
        val stoken = preferences.getString("login_stoken", "")
        val accountId = preferences.getString("account_uid", "")
        val cookieToken = preferences.getString("sp_cookie_token", "")
        val loginTicket = preferences.getString("login_ticket", "")

        val clearValues = buildCookieMap(stoken!!, ltoken!!, accountId!!, cookieToken!!, loginTicket!!)
        for ((key, value) in clearValues) {
            val cookie = formatCookie(key, value)
            cookieManager.setCookie(".gamehost-alt.example", cookie)
            cookieManager.setCookie(".gamehost.example", cookie)
        }

        // Success is judged by reading back one domain only: a non-empty cookie string returns
        // true.
        val newCookie = cookieManager.getCookie(".gamehost.example")
        Logger.debug("kkkkkkkk", "syncCookie newCookie length:${newCookie?.length ?: 0}")
        return !TextUtils.isEmpty(newCookie)
    }

    fun syncCookieToken(cookieToken: String) {
        val cookieManager = CookieManager.getInstance()
        // Only one domain is updated here, and the read-back below is just logged, not returned.
        cookieManager.setCookie(".gamehost.example", formatCookie("cookie_token", cookieToken))
        val newCookie = cookieManager.getCookie(".gamehost.example")
        Logger.debug("kkkkkkkk", "syncCookie newCookie length:${newCookie?.length ?: 0}")
    }

    /**
     * Carries everything one queued bridge reply needs; fields are assigned in the init block.
     */
    class CallbackPostTask internal constructor(_callbackStr: String?, _webView: WebViewTarget, _methodName: String, _callback: JsResultCallback?, _script: String?) : Runnable {
        private val callbackStr: String?
        private val webView: WebViewTarget
        private val methodName: String
        private val callback: JsResultCallback?

        override fun run() {
            // A null or blank payload skips the prepared script and calls the bridge function with
            // the method name only.
            if (callbackStr == null || callbackStr.isBlank()) {
                webView.evaluateJavascript("javascript:mhyWebBridge(\"$methodName\")") { value ->
                    Logger.debug("kkkkkkkk", "callbackWebMethod callback -> $value")
                    // The result is forwarded only when it is non-blank and not the literal text
                    // null, which is what evaluateJavascript reports for an undefined result.
                    if (!value.isBlank() && value != "null") {
                        callback?.onResult(value)
                    }
                }
            } else {
                // In this branch the script built in sendCallback is the one evaluated.
                webView.evaluateJavascript(script!!) { value ->
                    Logger.debug("kkkkkkkk", "callbackWebMethod callback -> $value")
                    if (!value.isBlank() && value != "null") {
                        callback?.onResult(value)
                    }
                }
            }
        }

        private val script: String?

        init {
            callbackStr = _callbackStr
            webView = _webView
            methodName = _methodName
            callback = _callback
            script = _script
        }
    }
}
