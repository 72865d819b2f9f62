/*
 * Handles navigations from a verification page. A URL_KEY-prefixed URL with authority
 * "verify_success" triggers onSuccess, and "ticket_invalid" triggers onTicketInvalid with the
 * optional message parameter. Before matching, every URL, query included, is logged and reported
 * through WebviewH5Log with this client's name. Matched URLs return true; all others, including
 * null or empty ones, are left to BaseWebClient.
 */
package com.landaRen.sdk.platform.module.web.webclient

import android.net.Uri
import android.webkit.WebView
import com.torvinor.support.basewebview.common.BaseWebClient
import com.torvinor.support.basewebview.h5log.WebviewH5Log
import com.torvinor.support.basewebview.h5log.WebviewType
import com.landaRen.support.utils.LogUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector

abstract class VerifyWebClient : BaseWebClient() {

    companion object {

        @JvmField
        var m__m: RuntimeDirector? = null
    }


    abstract fun onSuccess()

    abstract fun onTicketInvalid(message: String?)

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

        if (m__m?.isRedirect(0) == true) {
            return m__m?.invocationDispatch(0, this, arrayOf(view, url)) as Boolean
        }

        LogUtils.d("shouldOverrideUrlLoading url :" + url)

        val map = HashMap<String, String?>()
        map["url"] = url
        map["mdk_webview_client"] = "VerifyWebClient"
        WebviewH5Log.h5Report(
            "webview_client_callback_should_override_url_loading",
            WebviewType.WEBVIEW_TYPE_MDK_OR_CHANNEL.webviewType,
            map,
            WebviewType.WEBVIEW_TYPE_MDK_OR_CHANNEL
        )

        if (!url.isNullOrEmpty() && url!!.startsWith(URL_KEY)) {
            val uri = Uri.parse(url)
            when (uri.authority) {
                "verify_success" -> {
                    onSuccess()
                    return true
                }

                "ticket_invalid" -> {
                    // A missing message parameter is passed on as null rather than skipping the
                    // callback.
                    onTicketInvalid(uri.getQueryParameter("message"))
                    return true
                }
                else -> {}
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }
}
