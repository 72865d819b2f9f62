/*
 * Maps URL_KEY-prefixed navigations from a user-center page onto six abstract actions: invalid
 * token, token error, password change with a token, account switch, account deletion and account
 * binding. Each call is logged and reported with the query stripped. Any of the six authorities
 * consumes the navigation whatever its parameters. Other URLs go to BaseWebClient.
 */
package com.landaRen.sdk.platform.module.web.webclient

import android.net.Uri
import android.webkit.WebView
import com.torvinor.support.basewebview.common.BaseWebClient
import com.torvinor.support.basewebview.h5log.WebviewH5Log
import com.torvinor.support.basewebview.h5log.WebviewType
import com.landaRen.support.utils.LogUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector

abstract class UserCenterWebClient : BaseWebClient() {

    companion object {

        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (m__m?.isRedirect(0) == true) {
            return m__m?.invocationDispatch(0, this, arrayOf(view, url)) as Boolean
        }

        // The query may carry a session token, so it is left out of the logs.
        LogUtils.d("UserCenterWebClient->shouldOverrideUrlLoading:" + url?.substringBefore('?'))

        val map = HashMap<String, String?>()
        map["url"] = url?.substringBefore('?')
        map["mdk_webview_client"] = "UserCenterWebClient"
        WebviewH5Log.h5Report(
            "webview_client_callback_should_override_url_loading",
            WebviewType.WEBVIEW_TYPE_MDK_OR_CHANNEL.webviewType,
            map,
            WebviewType.WEBVIEW_TYPE_MDK_OR_CHANNEL
        )

        if (!url.isNullOrEmpty() && url!!.startsWith(URL_KEY)) {
            val uri = Uri.parse(url)
            when (uri.authority) {
                "token_invalid" -> {
                    // Without a message parameter, tokenInvalid is skipped, yet the navigation is
                    // still consumed.
                    uri.getQueryParameter("message")?.let { tokenInvalid(it) }
                    return true
                }

                "token_error" -> {
                    tokenError()
                    return true
                }

                "login" -> {
                    // The "login" authority carries the token for changePwd. A missing token again
                    // means no callback but a consumed navigation.
                    uri.getQueryParameter("token")?.let { changePwd(it) }
                    return true
                }

                "switch_account" -> {
                    // Switching account is handled only by calling logout.
                    logout()
                    return true
                }

                "account_delete" -> {
                    unRegister()
                    return true
                }

                "bind_account" -> {
                    bind()
                    return true
                }
                else -> {}
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    abstract fun tokenInvalid(message: String)

    abstract fun tokenError()

    abstract fun changePwd(token: String)

    abstract fun logout()

    abstract fun unRegister()

    abstract fun bind()
}
