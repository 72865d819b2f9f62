package com.torvinor.support.basewebview.js

import android.webkit.WebView
import com.torvinor.support.basewebview.h5log.WebviewType
import org.json.JSONObject

/**
 * One method that a page may call through JsBridge, registered under its name in JsFactory.
 * Runs on the main thread; jsonObject holds the call's data and callbackId the page's callback
 * name, if it gave one.
 */
interface BaseBridge {

    fun invoke(
        view: WebView?,
        jsonObject: JSONObject?,
        method: String?,
        type: WebviewType?,
        callbackId: String?
    )
}
