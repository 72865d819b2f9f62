package com.landaRen.sdk.webview.framework;

import android.content.Context;
import android.webkit.WebView;

import com.torvinor.module.ua.view.WebViewHolder;
import com.torvinor.support.basewebview.VideoEnabledWebView;

/**
 * Builds the web views of the in-game pages (the SDK's web settings of WebViewHolder: scripts,
 * DOM storage, several windows...) on the given context, and frees them.
 */
public class WebViewManager {

    private static final WebViewManager INSTANCE = new WebViewManager();

    public static WebViewManager getInstance() {
        return INSTANCE;
    }

    public VideoEnabledWebView getWebView(Context context) {
        VideoEnabledWebView webView = new VideoEnabledWebView(context);
        WebViewHolder.Companion.getInstance().initSetting(webView);
        return webView;
    }

    /** Takes the web view out of its parent, then stops and destroys it. */
    public void onDestroy(WebView webView) {
        com.landaRen.support.view.WebViewManager.getInstance().onDestroy(webView);
    }
}
