package com.torvinor.support.basewebview;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view of the SDK's in-game pages (built by the sdk.webview WebViewManager). Full-screen
 * video of its pages is shown by its WebViewChromeClient (onShowCustomView) over the parent view
 * that the hosting activity hands in.
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context) {
        super(context);
    }
}
