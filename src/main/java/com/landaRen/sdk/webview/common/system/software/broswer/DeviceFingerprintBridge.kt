/*
 * Answers a page's JS call with the device fingerprint. It sends the fingerprint to the named
 * callback with code 0 and "success", then logs the value. With no callback name nothing is sent
 * or logged.
 */
package com.landaRen.sdk.webview.common.system.software.broswer

import android.webkit.WebView
import com.torvinor.support.basewebview.h5log.WebviewH5Log
import com.torvinor.support.basewebview.h5log.WebviewType
import com.torvinor.support.basewebview.js.BaseCallbackBridge
import com.torvinor.support.base.DevicefpProxy as DeviceFPProxy
import org.json.JSONObject

/**
 *Description: 获取设备指纹
 */
internal class DeviceFingerprintBridge : BaseCallbackBridge() {

    override fun invoke(
        webView: WebView?,
        param: JSONObject?,
        callback: String?,
        webviewType: WebviewType?,
        webViewKey: String?
    ) {
        if (callback != null) {
            // A missing proxy instance or a null fingerprint both yield an empty string, so the
            // page always receives a device_fp key.
            val fp: String = DeviceFPProxy.getInstance()?.getFingerprint() ?: ""
            callback(webView, callback, 0, "success", mapOf("device_fp" to fp), webviewType, webViewKey)
            val reportParam = mapOf(
                "device_fp" to fp
            )

            WebviewH5Log.h5Report(
                key = "webview_js_call_combo_device_finger_callback",
                param = reportParam,
                tag = webViewKey,
                type = webviewType ?: WebviewType.WEBVIEW_TYPE_ACTIVITY
            )
        }
    }
}
