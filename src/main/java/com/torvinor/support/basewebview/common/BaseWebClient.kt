package com.torvinor.support.basewebview.common

import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Base client of the SDK web pages. Links in the URL_KEY scheme are commands from the page to
 * the SDK (for example uniwebview://close), which the subclasses handle by their authority; here
 * they are consumed so the web view never tries to load them.
 */
open class BaseWebClient : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url != null && url.startsWith(URL_KEY)) {
            return true
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    companion object {
        const val URL_KEY = "uniwebview://"
    }
}
