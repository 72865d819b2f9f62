/*
 * Embeds a WebView, taken from a shared holder, inside a base content container, shows a loading
 * indicator or an error cover while pages load, and reports load performance and errors to
 * WebViewTracker. The constructor calls init, which builds the parent view, runs initSetting to
 * attach a WebViewClient and a close listener, then installs a chrome client. The client callbacks
 * share the isSuccess flag: onPageStarted sets it, onReceivedError clears it, and onPageFinished
 * reveals the page only while it is still set. The WebView goes back to the holder on detach. Each
 * method except the constructor first lets the static RuntimeDirector take over the call by its
 * index.
 */
package com.torvinor.module.ua.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.torvinor.module.ua.WebActivity;
import com.torvinor.support.basewebview.common.view.BaseContentWebView;
import com.torvinor.support.basewebview.track.WebViewTracker;
import com.landaRen.support.utils.LogUtils;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import org.json.JSONException;
import org.json.JSONObject;

import com.landaren.hotfix.runtime.patch.EmptyArgs;

/**
 * 通用内嵌web容器
 */
public class ExWebView extends BaseContentWebView {
    /**
     * When this director is non-null and reports a method's index as redirected, that method hands
     * its arguments to invocationDispatch and skips its own body; indices are numbered per class,
     * so the same index means different methods here and in the inner clients.
     */
    public static RuntimeDirector m__m;
    /**
     * Set when a page starts and cleared on an http(s) load error; onPageFinished reveals the page
     * only while it is true, so after an error the error cover stays up.
     */
    public boolean isSuccess;
    /**
     * Kept so the close button can finish a WebActivity; cleared on detach, after which the close
     * button does nothing.
     */
    public Context context;

    public ExWebView(Context context, String url) {
        // The base view gets the application context, while the caller's context is kept
        // separately in the field below.
        super(context.getApplicationContext());
        this.context = context;
        // Passed with every WebViewTracker call made by this container.
        webViewTrackType = 4;

        init();
    }

    private void init() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, EmptyArgs.EMPTY);
            return;
        }
        createWebParentView();
        initSetting();
        getWebView().setWebChromeClient(new WebChromeClient() {
            public static RuntimeDirector m__m;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, new Object[]{view, newProgress});
                    return;
                }
                // Refreshes the navigation view on every progress change.
                updateNavigationView();
            }
        });
    }

    private void initSetting() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, EmptyArgs.EMPTY);
            return;
        }
        WebView webView = getWebView();
        webView.setWebViewClient(new WebViewClient() {
            public static RuntimeDirector m__m;

            private String getErrorJson(String url, int errorCode, String description) {
                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(0)) {
                    return (String) director.invocationDispatch(0, this, new Object[]{url, errorCode, description});
                }
                // putOpt skips null values, so a null url or description leaves that key out
                // rather than failing.
                JSONObject errorJson = new JSONObject();
                try {
                    errorJson.putOpt("url", url);
                    errorJson.putOpt("code", errorCode);
                    errorJson.putOpt("message", description);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return errorJson.toString();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(2)) {
                    director.invocationDispatch(2, this, new Object[]{view, url});
                    return;
                }
                super.onPageFinished(view, url);
                // A finish that arrives after an error or below 100 percent changes nothing, so
                // the loading indicator or error cover stays visible. Example: an error sets
                // isSuccess false, the page still finishes at 100, and the page stays hidden.
                if (isSuccess && view != null && view.getProgress() == 100) {
                    getIvLoading().setVisibility(View.GONE);
                    getWebView().setVisibility(View.VISIBLE);
                    closeCoverView();
                    // Performance is reported only for loads that pass the check above.
                    WebViewTracker.performance(view, launchWebViewID, webViewTrackType);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(1)) {
                    director.invocationDispatch(1, this, new Object[]{view, url, favicon});
                    return;
                }
                super.onPageStarted(view, url, favicon);
                // Resetting here lets a reload succeed after an earlier error.
                isSuccess = true;
                // The loading indicator is shown and the page hidden only when a navigation bar
                // exists and is visible; otherwise the page stays visible while it loads.
                if (isNavigationExist()) {
                    if (getNavigationBar().getVisibility() == View.VISIBLE) {
                        getIvLoading().setVisibility(View.VISIBLE);
                        closeCoverView();
                        getWebView().setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(3)) {
                    director.invocationDispatch(3, this, new Object[]{view, errorCode, description, failingUrl});
                    return;
                }
                // Only failures on URLs beginning with "http" (which includes https) are tracked
                // and shown; errors with an empty or other-scheme URL are ignored, and isSuccess
                // stays unchanged.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http")) {
                    String errorContent = getErrorJson(failingUrl, errorCode, description);
                    WebViewTracker.webLoadError(errorContent, launchWebViewID, webViewTrackType);
                    showCoverView(CoverViewType.ERROR_TIP);
                    getWebView().setVisibility(View.GONE);
                    isSuccess = false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(4)) {
                    return (Boolean) director.invocationDispatch(4, this, new Object[]{view, url});
                }
                LogUtils.d("shouldOverrideUrlLoading url :" + url);
                // A non-empty URL with any other scheme is consumed by returning true, so the
                // WebView never loads it; empty and http(s) URLs take the default handling.
                if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        setCloseOnClickListener(new OnClickListener() {
            public static RuntimeDirector m__m;

            @Override
            public void onClick(View v) {
                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, new Object[]{v});
                    return;
                }
                // After detach the context is null, so the instanceof check fails and nothing is
                // finished.
                if (context instanceof WebActivity) {
                    ((WebActivity) context).finish();
                }
            }
        });
    }

    @NonNull
    @Override
    public WebView initWebView(@NonNull Context context) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(4)) {
            return (WebView) director.invocationDispatch(4, this, new Object[]{context});
        }
        // The WebView comes from the shared holder instead of being created here; only the
        // application context of the given context reaches it.
        return WebViewHolder.Companion.getInstance().getWebView(context.getApplicationContext());
    }

    @Override
    public void onAttachedToWindow() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, EmptyArgs.EMPTY);
            return;
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, EmptyArgs.EMPTY);
            return;
        }
        super.onDetachedFromWindow();
        // The WebView is handed back to the shared holder after the base detach runs.
        WebViewHolder.Companion.getInstance().onDestroy(getWebView());
        context = null;
    }
}
