/*
 * Watches a password-recovery page's navigations for URL_KEY-prefixed URLs with a "register" or
 * "login" authority. It hands their username and password query parameters to onSuccess, whose
 * boolean tells the two cases apart. Every call, including one with a null URL, is logged and
 * reported to WebviewH5Log with the query removed. Unmatched URLs go to BaseWebClient.
 */
package com.landaRen.sdk.platform.module.web.webclient

import android.net.Uri
import android.webkit.WebView
import com.torvinor.support.basewebview.common.BaseWebClient
import com.torvinor.support.basewebview.h5log.WebviewH5Log
import com.torvinor.support.basewebview.h5log.WebviewType
import com.landaRen.support.utils.LogUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector

abstract class ForgetPwdWebClient : BaseWebClient() {

    companion object {

        @JvmField
        var m__m: RuntimeDirector? = null
    }


    abstract fun onSuccess(isLogin: Boolean, account: String?, pwd: String?)

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

        if (m__m?.isRedirect(0) == true) {
            return m__m?.invocationDispatch(0, this, arrayOf(view, url)) as Boolean
        }

        // The query may carry credentials, so it is left out of the logs.
        LogUtils.d("shouldOverrideUrlLoading url :" + url?.substringBefore('?'))

        val map = HashMap<String, String?>()
        map["url"] = url?.substringBefore('?')
        map["mdk_webview_client"] = "ForgetPwdWebClient"
        WebviewH5Log.h5Report(
            "webview_client_callback_should_override_url_loading",
            WebviewType.WEBVIEW_TYPE_MDK_OR_CHANNEL.webviewType,
            map,
            WebviewType.WEBVIEW_TYPE_MDK_OR_CHANNEL
        )

        if (!url.isNullOrEmpty() && url!!.startsWith(URL_KEY)) {
            val uri = Uri.parse(url)
            when (uri.authority) {
                "register" -> {
                    val name = uri.getQueryParameter("username")
                    val pwd = uri.getQueryParameter("password")
                    // false marks a registration and true, below, a login; missing parameters
                    // arrive as null.
                    onSuccess(false, name, pwd)
                    return true
                }

                "login" -> {
                    val name = uri.getQueryParameter("username")
                    val pwd = uri.getQueryParameter("password")
                    onSuccess(true, name, pwd)
                    return true
                }
                else -> {}
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }
}
