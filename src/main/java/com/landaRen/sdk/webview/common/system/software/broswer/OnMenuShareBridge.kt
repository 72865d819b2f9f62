package com.landaRen.sdk.webview.common.system.software.broswer

import android.webkit.WebView
import com.landaRen.sdk.webview.common.utils.UnityUtils
import com.torvinor.support.basewebview.h5log.WebviewH5Log
import com.torvinor.support.basewebview.h5log.WebviewType
import com.torvinor.support.basewebview.js.BaseCallbackBridge
import org.json.JSONObject

/**
 * The page's share request (onMenuShare): the share data and the page's callback name go to the
 * game, as OnGetWebViewShare of the web view's game object. The game's answer is handed to the
 * page by callback (module/WebViewHandler.shareCallback does that; it is not in the build yet, as
 * nothing calls it).
 */
class OnMenuShareBridge(private val name: String) : BaseCallbackBridge() {

    override fun invoke(
        view: WebView?,
        jsonObject: JSONObject?,
        callback: String?,
        type: WebviewType?,
        webViewKey: String?
    ) {
        val message = JSONObject()
        message.put("callback", callback ?: "")
        message.put("param", jsonObject ?: JSONObject())
        UnityUtils.sendUnityMessage(name, "OnGetWebViewShare", message.toString())
        WebviewH5Log.h5Report(
            "webview_js_call_combo_share",
            webViewKey ?: name,
            mapOf("callback" to callback),
            type
        )
    }
}
