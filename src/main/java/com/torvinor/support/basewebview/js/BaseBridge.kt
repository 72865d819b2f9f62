package com.torvinor.support.basewebview.js

import android.webkit.WebView
import com.torvinor.support.basewebview.h5log.WebviewType
import org.json.JSONObject

/**
 * One method that a page may call through JsBridge, registered under its name in JsFactory.
 * Runs on the main thread; jsonObject holds the call's data, callback the page's callback
 * function name (if it gave one) and webViewKey the name of the calling web view.
 */
interface BaseBridge {

    fun invoke(
        view: WebView?,
        jsonObject: JSONObject?,
        callback: String?,
        type: WebviewType?,
        webViewKey: String?
    )
}
