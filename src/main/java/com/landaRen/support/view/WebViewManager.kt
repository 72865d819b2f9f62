package com.landaRen.support.view

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torvinor.module.ua.view.WebViewHolder

/**
 * Builds the SDK's web views (settings of WebViewHolder, on the application context) and warms
 * pages ahead of use: cacheUrl loads a page in a hidden web view so its files sit in the web
 * cache when a dialog opens it, and with isDestroy the web view is freed once the page has
 * finished.
 */
class WebViewManager private constructor() {

    fun getWebView(context: Context): WebView = WebViewHolder.instance.getWebView(context)

    fun cacheUrl(context: Context, url: String?, isDestroy: Boolean): WebView? {
        if (url.isNullOrEmpty()) return null
        val webView = getWebView(context)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (isDestroy) {
                    onDestroy(view)
                }
            }
        }
        webView.loadUrl(url)
        return webView
    }

    fun onDestroy(view: WebView?) {
        (view?.parent as? android.view.ViewGroup)?.removeView(view)
        WebViewHolder.instance.onDestroy(view)
    }

    companion object {
        private val instance = WebViewManager()

        @JvmStatic
        fun getInstance(): WebViewManager = instance
    }
}
