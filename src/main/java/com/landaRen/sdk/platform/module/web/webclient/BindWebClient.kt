/*
 * Intercepts WebView navigations whose URL starts with URL_KEY and turns the URI authority into
 * callbacks for binding an email, a mobile number or a real-name identity, which subclasses
 * implement. Each non-empty URL is first reported through WebviewH5Log in full, together with this
 * client's name. Matched authorities, plus "close", consume the navigation by returning true.
 * Anything else falls back to BaseWebClient.
 */
package com.landaRen.sdk.platform.module.web.webclient

import android.net.Uri
import android.webkit.WebView
import com.torvinor.support.basewebview.common.BaseWebClient
import com.torvinor.support.basewebview.h5log.WebviewH5Log
import com.torvinor.support.basewebview.h5log.WebviewType
import com.landaren.hotfix.runtime.patch.RuntimeDirector

abstract class BindWebClient : BaseWebClient() {

    companion object {

        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

        if (m__m?.isRedirect(0) == true) {
            return m__m?.invocationDispatch(0, this, arrayOf(view, url)) as Boolean
        }

        // Null or empty URLs skip both reporting and matching and go straight to the superclass.
        if (!url.isNullOrEmpty()) {
            val linkedHashMap = HashMap<String, String>()
            linkedHashMap["url"] = "$url"
            linkedHashMap["mdk_webview_client"] = "BindWebClient"
            WebviewH5Log.h5Report(
                "webview_client_callback_should_override_url_loading",
                WebviewType.WEBVIEW_TYPE_MDK_OR_CHANNEL.webviewType,
                linkedHashMap,
                WebviewType.WEBVIEW_TYPE_MDK_OR_CHANNEL
            )
            if (url!!.startsWith(URL_KEY)) {
                val uri = Uri.parse(url)
                when (uri.authority) {
                    "bind_email" -> {
                        bindEmail(uri.getQueryParameter("email"))
                        return true
                    }

                    "bind_mobile" -> {
                        bindMobile(uri.getQueryParameter("mobile"))
                        return true
                    }

                    "bind_identity" -> {
                        // Only an exact "1" gives true; "0", any other value or a missing succ
                        // parameter gives false.
                        bindRealName(uri.getQueryParameter("succ") == "1")
                        return true
                    }

                    "close" -> return true
                    else -> {}
                }
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    abstract fun bindEmail(email: String?)

    abstract fun bindMobile(mobile: String?)

    abstract fun bindRealName(isSuccess: Boolean)
}
