/*
 * Hosts one named in-page web window: it takes a pooled WebView, attaches three JavaScript bridges
 * plus custom page and chrome clients, and drives the navigation bar, loading icon and cover views
 * from page events. Page start and finish set or clear the shared isLoading and isSuccess flags
 * and read the URL's win_mode or mode query to decide whether the bar is hidden. Load and SSL
 * errors are turned into a JSON message for the game side, a tracker report and an H5 log entry.
 * Windows opened by a page become further named windows, handed back through the platform's
 * transport message. The constructor runs init, so the keyboard listener and the bridge
 * registrations exist before any caller can reach them.
 */
package com.landaRen.sdk.webview.common.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.torvinor.support.basewebview.ProgressCallback;
import com.torvinor.support.basewebview.VideoEnabledWebView;
import com.torvinor.support.basewebview.WebViewChromeClient;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.torvinor.support.basewebview.common.view.BaseContentWebView;
import com.torvinor.support.basewebview.h5log.WebviewH5Log;
import com.torvinor.support.basewebview.h5log.WebviewType;
import com.torvinor.support.basewebview.js.JsFactory;
import com.torvinor.support.basewebview.track.WebViewTracker;
import com.landaRen.sdk.webview.MiHoYoWebview;
import com.landaRen.sdk.webview.common.system.software.broswer.DeviceFingerprintBridge;
import com.landaRen.sdk.webview.common.system.software.broswer.JsBridge;
import com.landaRen.sdk.webview.common.system.software.broswer.OnMenuShareBridge;
import com.landaRen.sdk.webview.common.system.software.keyboard.GlobalLayoutListener;
import com.landaRen.sdk.webview.common.system.software.keyboard.OnKeyboardChangedListener;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.sdk.webview.common.utils.UnityUtils;
import com.landaRen.sdk.webview.constants.Window;
import com.landaRen.sdk.webview.entity.event.KeyboardDownEvent;
import com.landaRen.sdk.webview.entity.event.KeyboardUpEvent;
import com.landaRen.sdk.webview.framework.ContentWebViewHolder;
import com.landaRen.sdk.webview.framework.WebViewManager;
import com.landaRen.sdk.webview.module.preload.PreloadManager;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.HashMap;

import app.bridge2.WebBridge;
import app.web.JsBridge2;
import app.webview.WebViewTarget;
import com.landaren.sora.web.core.bean.JSJsonParamsBean;
import com.landaren.sora.web.core.bridge.JsBridgeMethodImpl;
import com.landaren.zennorio.commonlib.utils.ApiUtils;
import host.JsHost;

import org.json.JSONException;
import org.json.JSONObject;

import com.landaren.hotfix.runtime.patch.EmptyArgs;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

@SuppressLint("ViewConstructor")
public class ContentWebView extends BaseContentWebView {

    /**
     * Null by default, so every body below runs as written. Each method checks it first and, when
     * isRedirect returns true for its index, returns invocationDispatch's result instead. The
     * anonymous classes keep their own field and number their indexes from 0.
     */
    public static RuntimeDirector m__m;

    /**
     * Key under which onMenuShareBridge is registered in JsFactory by init and removed again by
     * destroy.
     */
    public final String SHARE_BRIDGE_NAME = "onMenuShare";

    /**
     * Key for the DeviceFingerprintBridge registration made in init.
     */
    public final String DEVICE_FINGERPRINT_BRIDGE_NAME = "getDeviceFp";

    /**
     * JavaScript name under which the JsBridge2 app bridge is exposed to pages by createWebView.
     */
    public static final String APP_BRIDGE_NAME = "cloudAppBridge";

    /**
     * True from onPageStarted, or from any progress below 100, until progress reaches 100 or
     * onPageFinished runs. The delayed check in checkScreenMode reads it to bring the bar back for
     * slow pages.
     */
    public boolean isLoading = false;

    /**
     * Set by setFrame and never cleared here. While true, hideNavigationBar(false) leaves the bar
     * hidden and http load errors show the EMPTY cover instead of ERROR_TIP.
     */
    public boolean isSetFramed = false;

    public Function1<String, Unit> uniListener;

    /**
     * Key of this window in the static name-keyed calls (init, show, get, close, remove) and in
     * every game message and H5 log entry this class sends.
     */
    public String name;
    /**
     * Used to get the pooled WebView, build the bridges and clients, convert sizes and read the
     * launch intent.
     */
    public Activity activity;

    /**
     * Set in createWebView. isFullscreenVideo and setVideoShowParentView dereference it, so the
     * WebView must be built before they are called.
     */
    public WebViewChromeClient webChromeClient;
    public JsBridge jsBridge;

    // js交互分享
    public OnMenuShareBridge onMenuShareBridge;

    // 键盘管理监听器
    public OnKeyboardChangedListener keyboardChangedListener;


    /**
     * name and activity are stored before init because init builds OnMenuShareBridge with name,
     * and the keyboard listener reads activity. webViewTrackType is set first so every later
     * tracker call reports type 2.
     */
    public ContentWebView(@NonNull Activity activity, String name) {
        super(activity);
        this.name = name;
        this.activity = activity;

        webViewTrackType = 2;
        init();
    }

    /**
     * Installs the page and chrome clients on a WebView from WebViewManager's pool and exposes
     * three bridges: jsBridge as messageHandlers, the library JsBridge under a second name, and
     * JsBridge2 under APP_BRIDGE_NAME.
     */
    @SuppressLint("JavascriptInterface")
    private VideoEnabledWebView createWebView() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(18)) {
            return (VideoEnabledWebView) director.invocationDispatch(18, this, EmptyArgs.EMPTY);
        }
        VideoEnabledWebView webView = WebViewManager.getInstance().getWebView(activity);
        // 0xFFFFFF has a zero alpha byte, so the background is fully transparent rather than
        // white.
        webView.setBackgroundColor(0xFFFFFF);
        webView.setWebViewClient(getWebViewClient());
        webChromeClient = getWebChromeClient(webView);
        webView.setWebChromeClient(webChromeClient);
        jsBridge = new JsBridge(activity, webView, name);
        webView.addJavascriptInterface(jsBridge, "messageHandlers");
        webView.addJavascriptInterface(
                new com.torvinor.support.basewebview.js.JsBridge(
                        webView,
                        WebviewType.WEBVIEW_TYPE_ACTIVITY,
                        name
                ), "MiHoYoSDKInvoke");
        // The app's own bridge: a message from a page on the app's own hosts goes to its handler in
        // JsBridgeMethodImpl, on the main thread, which answers the page; closePage closes this page.
        final JsHost host = new JsHost() {
            @Override
            public Activity getActivity() {
                // Read on every call, so handlers see an activity set later by setActivity.
                return ContentWebView.this.getActivity();
            }

            @Override
            public WebViewTarget getWebView() {
                return WebViewTarget.of(webView);
            }
        };
        JsBridge2 appBridge = new JsBridge2();
        appBridge.setMessageListener(new JsBridge2.MessageListener() {
            @Override
            public void onMessage(final JSJsonParamsBean params) {
                // JavaScript interface methods are called on a WebView background thread. Posting
                // moves both the URL check and the handler to the main thread, where WebView
                // methods such as getUrl must run.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The page shown now must be on the servers' host and port or on a known
                        // web domain; another page's message is dropped.
                        String url = webView.getUrl();
                        // Uri.parse needs a non-null string. A null URL is still rejected by the
                        // url != null test below.
                        Uri page = Uri.parse(url == null ? "" : url);
                        Uri base = Uri.parse(ApiUtils.getBaseUrl());
                        // && binds tighter than ||, so the test means: a known domain, or a page
                        // whose port and host both equal the base URL's. Example: with a base on
                        // host h and no port written, getPort gives -1, and a page on h:8443 gives
                        // 8443. That page fails the second half and passes only if isKnownDomain
                        // accepts it.
                        if (url != null && (WebBridge.INSTANCE.isKnownDomain(url) || page.getPort() == base.getPort()
                                && TextUtils.equals(page.getHost(), base.getHost()))) {
                            JsBridgeMethodImpl.INSTANCE.invokeMethod(host, params);
                        }
                    }
                });
            }
        });
        // A closePage call from the page closes the window registered under this view's name, on
        // the main thread.
        appBridge.setOnCloseListener(new JsBridge2.CloseListener() {
            @Override
            public void onClose() {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        MiHoYoWebview.close(name);
                    }
                });
            }
        });
        // Added after both listeners are set, so the first message a page sends already finds
        // them.
        webView.addJavascriptInterface(appBridge, APP_BRIDGE_NAME);
        return webView;
    }


    /**
     * The progress callback keeps isLoading and the navigation view in step with loading. The
     * window callbacks map windows opened or closed by the page onto named windows.
     */
    private WebViewChromeClient getWebChromeClient(VideoEnabledWebView webView) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(20)) {
            return (WebViewChromeClient) director.invocationDispatch(20, this, new Object[]{webView});
        }
        WebViewChromeClient chromeClient = new WebViewChromeClient(activity, webView, WebviewType.WEBVIEW_TYPE_ACTIVITY, name);
        chromeClient.setProgressCallback(new ProgressCallback() {
            public static RuntimeDirector m__m;

            @Override
            public void onProgressChanged(WebView view, int progress) {
                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, new Object[]{view, progress});
                    return;
                }
                // Example: progress 60 sets isLoading to true, and 100 sets it to false. The
                // navigation view is refreshed after every step.
                if (progress == 100) {
                    isLoading = false;
                } else {
                    isLoading = true;
                }
                updateNavigationView();
            }
        });
        chromeClient.setWindowCallback(new WebViewChromeClient.WindowCallback() {
            public static RuntimeDirector m__m;

            public final String PREFIX = "WEBVIEW_NEW_WINDOW_";

            // Linear probe for the lowest unused suffix. If PREFIX plus 0 and PREFIX plus 1
            // already exist, it returns PREFIX plus 2.
            private String findValidName() {
                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(2)) {
                    return (String) director.invocationDispatch(2, this, EmptyArgs.EMPTY);
                }
                int index = 0;
                while (MiHoYoWebview.contains(PREFIX + index)) {
                    index++;
                }
                return PREFIX + index;
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(0)) {
                    return (Boolean) director.invocationDispatch(0, this, new Object[]{view, isDialog, isUserGesture, resultMsg});
                }
                final String newWebViewName = findValidName();
                MiHoYoWebview.init(activity, newWebViewName);
                MiHoYoWebview.show(newWebViewName);
                MiHoYoWebview.mMainHandler.post(new Runnable() {
                    public static RuntimeDirector m__m;

                    @Override
                    public void run() {
                        RuntimeDirector director = m__m;
                        if (director != null && director.isRedirect(0)) {
                            director.invocationDispatch(0, this, EmptyArgs.EMPTY);
                            return;
                        }
                        ContentWebViewHolder contentWebViewHolder = MiHoYoWebview.get(newWebViewName);
                        if (contentWebViewHolder != null) {
                            BaseContentWebView contentWebView = contentWebViewHolder.getContentWebView();
                            if (contentWebView != null) {
                                WebView webView = contentWebView.getWebView();
                                if (webView != null) {
                                    // resultMsg.obj carries the platform's WebViewTransport.
                                    // Setting the new WebView and then calling sendToTarget makes
                                    // that window load the page's request.
                                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                                    transport.setWebView(webView);
                                    resultMsg.sendToTarget();
                                }
                            }
                        }
                    }
                });
                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(1)) {
                    director.invocationDispatch(1, this, new Object[]{window});
                    return;
                }
                // A WebView that maps to a null or empty name closes nothing.
                String name = MiHoYoWebview.getNameByWebView(window);
                if (!TextUtils.isEmpty(name)) {
                    MiHoYoWebview.close(name);
                }
            }
        });
        return chromeClient;
    }

    /**
     * The returned client keeps isSuccess per load: onPageStarted sets it, http load errors and
     * SSL errors clear it. onPageFinished reveals the page and notifies listeners only while it is
     * still set.
     */
    private WebViewClient getWebViewClient() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(19)) {
            return (WebViewClient) director.invocationDispatch(19, this, EmptyArgs.EMPTY);
        }
        return new WebViewClient() {
            public static RuntimeDirector m__m;

            public boolean isSuccess;

            // Example: ("u", -2, "d") yields {"url":"u","code":-2,"message":"d"}. putOpt skips
            // null values, so a null url or message leaves its key out.
            private String getErrorJson(String url, int code, String message) {
                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(6)) {
                    return (String) director.invocationDispatch(6, this, new Object[]{url, code, message});
                }
                JSONObject errorObj = new JSONObject();
                try {
                    errorObj.putOpt("url", url);
                    errorObj.putOpt("code", code);
                    errorObj.putOpt("message", message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return errorObj.toString();
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(1)) {
                    director.invocationDispatch(1, this, new Object[]{webView, url});
                    return;
                }
                super.onPageFinished(webView, url);
                isLoading = false;
                // Runs after isLoading is cleared. A fullscreen URL hides the bar here, but a
                // non-fullscreen one leaves the bar as it is, unlike the check at page start.
                detectUrlOnPageFinished(url);
                if (isSuccess) {
                    // Progress can be below 100 at this point. The loading icon and the WebView's
                    // visibility are then left unchanged, although the game and the listener are
                    // still told the page finished.
                    if (webView.getProgress() == 100) {
                        getIvLoading().setVisibility(View.GONE);
                        getWebView().setVisibility(View.VISIBLE);
                        closeCoverView();
                    }
                    UnityUtils.sendUnityMessage(name, "OnGetWebViewPageFinish", url);
                    MiHoYoWebview.Listener listener = MiHoYoWebview.listener;
                    if (listener != null) {
                        listener.onPageFinish();
                    }
                    WebViewTracker.performance(webView, launchWebViewID, webViewTrackType);
                }
                // Logged whether or not the load succeeded.
                HashMap<String, String> logParam = new HashMap<>();
                logParam.put("url", url);
                WebviewH5Log.INSTANCE.h5Report("webview_client_callback_page_finished",
                        name, logParam, WebviewType.WEBVIEW_TYPE_ACTIVITY);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, new Object[]{webView, url, favicon});
                    return;
                }
                super.onPageStarted(webView, url, favicon);
                // Each new load counts as a success until an error callback clears the flag.
                isSuccess = true;
                isLoading = true;
                detectUrlOnPageStart(url);
                // detectUrlOnPageStart has already run, so a fullscreen URL has hidden the bar and
                // skips this. With a visible bar, the WebView is hidden behind the loading icon
                // while the page loads, and a successful finish at progress 100 reverses this.
                if (isNavigationExist()) {
                    if (getNavigationBar().getVisibility() == View.VISIBLE) {
                        getIvLoading().setVisibility(View.VISIBLE);
                        closeCoverView();
                        getWebView().setVisibility(View.GONE);
                    }
                }
                HashMap<String, String> logParam = new HashMap<>();
                logParam.put("url", url);
                WebviewH5Log.INSTANCE.h5Report("webview_client_callback_page_started",
                        name, logParam, WebviewType.WEBVIEW_TYPE_ACTIVITY);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(3)) {
                    director.invocationDispatch(3, this, new Object[]{view, errorCode, description, failingUrl});
                    return;
                }
                // The game is told about every failing URL. The tracker report, the cover view,
                // hiding the WebView and clearing isSuccess apply only to URLs starting with http.
                UnityUtils.sendUnityMessage(name, "OnGetWebViewPageError", getErrorJson(failingUrl, errorCode, description));
                HashMap<String, String> logParam = new HashMap<>();
                logParam.put("error_url", failingUrl);
                logParam.put("error_code", errorCode + "");
                logParam.put("error_description", description);
                WebviewH5Log.INSTANCE.h5Report("webview_client_callback_received_error",
                        name, logParam, WebviewType.WEBVIEW_TYPE_ACTIVITY);
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http")) {
                    String errJson = getErrorJson(failingUrl, errorCode, description);
                    WebViewTracker.webLoadError(errJson, launchWebViewID, webViewTrackType);
                    // A framed window shows the EMPTY cover instead of the error tip.
                    if (isSetFramed) {
                        showCoverView(CoverViewType.EMPTY);
                    } else {
                        showCoverView(CoverViewType.ERROR_TIP);
                    }
                    getWebView().setVisibility(View.GONE);
                    isSuccess = false;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(2)) {
                    director.invocationDispatch(2, this, new Object[]{view, handler, error});
                    return;
                }
                super.onReceivedSslError(view, handler, error);
                isSuccess = false;
                UnityUtils.sendUnityMessage(name, "OnGetWebViewPageError", getErrorJson(getWebView().getUrl(), -1202, "ssl error"));
                // Cancelling stops the load. No cover view is shown and the WebView's visibility
                // is not changed, but the cleared isSuccess keeps onPageFinished from revealing
                // the page or reporting a finish.
                handler.cancel();

                // 分析上报
                String webErr = getErrorJson(getWebView().getUrl(), -1202, "ssl error");
                WebViewTracker.webLoadError(webErr, launchWebViewID, webViewTrackType);

                HashMap<String, String> logParam = new HashMap<>();
                // error can be null here, so a fixed text is logged instead.
                logParam.put("ssl_error_message", error != null ? error.toString() : "ssl error is null");
                WebviewH5Log.INSTANCE.h5Report("webview_client_callback_received_ssl_error",
                        name, logParam, WebviewType.WEBVIEW_TYPE_ACTIVITY);
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(5)) {
                    return (Boolean) director.invocationDispatch(5, this, new Object[]{view, detail});
                }
                WebviewH5Log.INSTANCE.h5Report("webview_client_callback_render_process_gone",
                        name, null, WebviewType.WEBVIEW_TYPE_ACTIVITY);
                // Returning true on API 26 and up tells WebView the app handled the lost render
                // process, so the app process is not killed. The WebView itself can no longer be
                // used after this.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(4)) {
                    return (Boolean) director.invocationDispatch(4, this, new Object[]{view, url});
                }
                HashMap<String, String> logParam = new HashMap<>();
                logParam.put("url", url);
                WebviewH5Log.INSTANCE.h5Report("webview_client_callback_should_override_url_loading",
                        name, logParam, WebviewType.WEBVIEW_TYPE_ACTIVITY);
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("uniwebview://")) {
                        if (url.startsWith("uniwebview://sw_prepared")) {
                            // 通知预加载完成
                            PreloadManager.INSTANCE.notifyBasePreloadFinished();
                        } else {
                            if (uniListener != null) {
                                uniListener.invoke(url);
                            }
                            // Runs whether or not uniListener is set, and after it, so both get
                            // the same URL.
                            jsBridge.jsCallNative(name, url);
                        }
                        return true;
                    }
                    if (!url.startsWith("http") && !url.startsWith("https"))
                        return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

    /**
     * Runs once, from the constructor. The keyboard listener built here does nothing until
     * getGlobalLayoutListener wraps it and the result is added to a view tree.
     */
    private void init() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(17)) {
            director.invocationDispatch(17, this, EmptyArgs.EMPTY);
            return;
        }
        // 创建WebView类型ParentView
        createWebParentView();

        // 需用到Activity
        keyboardChangedListener = new OnKeyboardChangedListener() {
            public static RuntimeDirector m__m;

            @Override
            public void onChange(boolean isShow, int keyboardHeight, int width, int height) {
                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, new Object[]{isShow, keyboardHeight, width, height});
                    return;
                }
                if (isShow) {
                    // The keyboard height arrives in pixels and is sent in rounded dp. Example: if
                    // px2dip turns 840 px into 280.4, the event carries 280.
                    int keyboardHeigthDp = Math.round(com.landaRen.support.utils.ScreenUtils.px2dip(activity, keyboardHeight));
                    jsBridge.callMiHoYoGameJS(new KeyboardUpEvent(keyboardHeigthDp));
                } else {
                    jsBridge.callMiHoYoGameJS(new KeyboardDownEvent());
                }
            }
        };


        // 注册分享监听
        onMenuShareBridge = new OnMenuShareBridge(name);
        // 注册分享
        JsFactory.INSTANCE.register(SHARE_BRIDGE_NAME, onMenuShareBridge);
        // 绑定设备信息
        JsFactory.INSTANCE.register(DEVICE_FINGERPRINT_BRIDGE_NAME, new DeviceFingerprintBridge());
    }

    /**
     * 全面屏刘海顶部适配
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    public void adaptLiuhai(final DisplayCutout displayCutout) {
        // Does nothing when there is no navigation bar. The resize is posted to the bar's own
        // queue.
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(13)) {
            director.invocationDispatch(13, this, new Object[]{displayCutout});
            return;
        }
        if (getNavigationBar() != null) {
            getNavigationBar().post(new Runnable() {
                public static RuntimeDirector m__m;

                @Override
                public void run() {
                    RuntimeDirector director = m__m;
                    if (director != null && director.isRedirect(0)) {
                        director.invocationDispatch(0, this, EmptyArgs.EMPTY);
                        return;
                    }
                    // Example: if getPx returns 264 and the safe top inset is 80, the bar becomes
                    // 344 tall with 80 of top padding, so its content sits below the cutout.
                    int height = ScreenUtils.getPx(activity, 88) + displayCutout.getSafeInsetTop();
                    getNavigationBar().getLayoutParams().height = height;
                    getNavigationBar().setPadding(0, displayCutout.getSafeInsetTop(), 0, 0);
                }
            });
        }
    }

    /**
     * 检测是否全面屏模式
     */
    public void checkScreenMode(String url) {
        // Runs on each page start. If either query parameter equals the fullscreen value, the bar
        // is hidden. Anything else, including both parameters being absent, shows the bar unless
        // setFrame has run. An empty URL is ignored, and a parse failure is logged and leaves the
        // bar unchanged.
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(4)) {
            director.invocationDispatch(4, this, new Object[]{url});
            return;
        }
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                String winMode = uri.getQueryParameter("win_mode");
                String mode = uri.getQueryParameter("mode");

                if (TextUtils.equals(winMode, Window.WindowMode.FULLSCREEN.get()) ||
                        TextUtils.equals(mode, Window.WindowMode.FULLSCREEN.get())) {
                    hideNavigationBar(true);
                    // 5s之后如果仍在加载则强制显示导航栏
                    new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
                        public static RuntimeDirector m__m;

                        @Override
                        public void run() {
                            RuntimeDirector director = m__m;
                            if (director != null && director.isRedirect(0)) {
                                director.invocationDispatch(0, this, EmptyArgs.EMPTY);
                                return;
                            }
                            // This only re-shows the bar. If the page finished within 5 seconds,
                            // the bar stays hidden. Each fullscreen page start queues its own
                            // check.
                            if (isLoading) {
                                hideNavigationBar(false);
                            }
                        }
                    }, 5 * 1000);
                } else {
                    hideNavigationBar(false);
                }
            } catch (Exception e) {
                LogUtils.d("checkScreenMode", e);
            }
        }
    }

    /**
     * Tears down in this order: the share registration is removed, jsBridge is stopped, the
     * WebView goes back to WebViewManager and the name is removed. The game-side close message and
     * its log entry come last.
     */
    public void destroy() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(12)) {
            director.invocationDispatch(12, this, EmptyArgs.EMPTY);
            return;
        }
        // 取消分享
        JsFactory.INSTANCE.remove(SHARE_BRIDGE_NAME);

        // js调用App处理结束
        jsBridge.onWebDialogStop();

        // 销毁WebView
        WebViewManager.getInstance().onDestroy(getWebView());

        MiHoYoWebview.remove(name);

        // 回调
        UnityUtils.sendUnityMessage(name, "OnGetWebViewPageClose", "close");

        HashMap<String, String> logParam = new HashMap<>();
        logParam.put("uni_event_name", "OnGetWebViewPageClose");
        WebviewH5Log.INSTANCE.h5Report(
                "webview_js_send_to_game",
                name, logParam, WebviewType.WEBVIEW_TYPE_ACTIVITY
        );
    }

    /**
     * 供给WebClient检测此逻辑
     */
    public void detectUrlOnPageFinished(String url) {
        // Like checkScreenMode, but one-way: it can only hide the bar, never show it, and it
        // queues no delayed check.
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, new Object[]{url});
            return;
        }
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                String winMode = uri.getQueryParameter("win_mode");
                String mode = uri.getQueryParameter("mode");
                boolean isFullscreen = TextUtils.equals(winMode, Window.WindowMode.FULLSCREEN.get()) ||
                        TextUtils.equals(mode, Window.WindowMode.FULLSCREEN.get());

                if (isFullscreen) {
                    hideNavigationBar(true);
                }
            } catch (Exception e) {
                LogUtils.d("checkScreenMode", e);
            }
        }
    }

    /**
     * Page-start hook that delegates to checkScreenMode, including its 5-second re-show check.
     */
    public void detectUrlOnPageStart(String url) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, new Object[]{url});
            return;
        }
        checkScreenMode(url);
    }

    public Activity getActivity() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(15)) {
            return (Activity) director.invocationDispatch(15, this, EmptyArgs.EMPTY);
        }
        return activity;
    }

    /**
     * Builds a new listener on the given activity's decor view at each call. It reports keyboard
     * changes to the listener init created, and does nothing until it is added to a
     * ViewTreeObserver.
     */
    public ViewTreeObserver.OnGlobalLayoutListener getGlobalLayoutListener(Activity activity) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(5)) {
            return (ViewTreeObserver.OnGlobalLayoutListener) director.invocationDispatch(5, this, new Object[]{activity});
        }
        return new GlobalLayoutListener(activity.getWindow().getDecorView(), keyboardChangedListener);
    }

    public OnKeyboardChangedListener getKeyboardChangedListener() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(8)) {
            return (OnKeyboardChangedListener) director.invocationDispatch(8, this, EmptyArgs.EMPTY);
        }
        return keyboardChangedListener;
    }

    public String getName() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(16)) {
            return (String) director.invocationDispatch(16, this, EmptyArgs.EMPTY);
        }
        return name;
    }

    /**
     * 隐藏导航栏（全屏）
     */
    public void hideNavigationBar(boolean hide) {
        // hide=true always hides the loading icon and the bar. hide=false restores only the bar,
        // and only if setFrame has not run. Both paths set the parent's background to the portrait
        // or landscape image chosen by checkWebViewPortrait.
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(6)) {
            director.invocationDispatch(6, this, new Object[]{hide});
            return;
        }
        if (hide) {
            getIvLoading().setVisibility(View.GONE);
            getNavigationBar().setVisibility(View.GONE);
            Drawable bg = DrawableUtils.getDrawable(getContext(), checkWebViewPortrait() ? "sdk/img/webview_bg_v_default.png" : "sdk/img/webview_bg_default.png");
            getWebParentLayout().setBackgroundDrawable(bg);
        } else {
            // 调用setFrame锁定后不再显示导航栏
            if (!isSetFramed) {
                getNavigationBar().setVisibility(View.VISIBLE);
                Drawable bg = DrawableUtils.getDrawable(getContext(), checkWebViewPortrait() ? "sdk/img/webview_bg_v_default.png" : "sdk/img/webview_bg_default.png");
                getWebParentLayout().setBackgroundDrawable(bg);
            }
        }
    }

    private boolean checkWebViewPortrait() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(7)) {
            return (Boolean) director.invocationDispatch(7, this, EmptyArgs.EMPTY);
        }
        // Starts from the screen's orientation. An intent extra that exactly equals the portrait
        // or landscape constant overrides it, and any other value keeps the screen's answer.
        // Example: a landscape screen with the portrait extra returns true. Any exception, such as
        // a missing intent, is logged and the screen's answer is kept.
        boolean isPortrait = ScreenUtils.isPortrait(getContext());
        try {
            Intent intent = activity.getIntent();
            String key = "oritentation";
            if (intent.hasExtra(key)) {
                String oritentation = intent.getStringExtra(key);
                if (TextUtils.equals(Window.WinDirection.PORTRAIT.get(), oritentation)) {
                    isPortrait = true;
                } else if (TextUtils.equals(Window.WinDirection.LANDSCAPE.get(), oritentation)) {
                    isPortrait = false;
                }
            }
        } catch (Throwable e) {
            LogUtils.e("checkWebViewPortrait", e);
        }
        return isPortrait;
    }

    @NonNull
    @Override
    public WebView initWebView(@NonNull Context context) {
        // Base-class hook for this view's WebView. All of the setup happens in createWebView.
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(0)) {
            return (WebView) director.invocationDispatch(0, this, new Object[]{context});
        }
        return createWebView();
    }


    public boolean isFullscreenVideo() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(10)) {
            return (Boolean) director.invocationDispatch(10, this, EmptyArgs.EMPTY);
        }
        // Needs webChromeClient, which createWebView sets.
        return webChromeClient.isVideoFullscreen();
    }

    public void setActivity(Activity activity) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(14)) {
            director.invocationDispatch(14, this, new Object[]{activity});
            return;
        }
        // Only the field changes. The WebView, jsBridge and chrome client keep the activity they
        // were built with, while JsHost handlers read this field on each call.
        this.activity = activity;
    }

    /**
     * 锁定为框架模式并隐藏导航栏
     */
    public void setFrame() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(11)) {
            director.invocationDispatch(11, this, EmptyArgs.EMPTY);
            return;
        }
        // The flag is set before hiding, so later hideNavigationBar(false) calls, including the
        // 5-second re-show, leave the bar hidden.
        isSetFramed = true;
        hideNavigationBar(true);
    }

    public void setUniWebViewListener(Function1<String, Unit> listener) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, new Object[]{listener});
            return;
        }
        uniListener = listener;
    }

    public void setVideoShowParentView(ViewGroup videoShowParentView) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(9)) {
            director.invocationDispatch(9, this, new Object[]{videoShowParentView});
            return;
        }
        // Passes through to the chrome client, so createWebView must have run first.
        webChromeClient.setVideoShowParentView(videoShowParentView);
    }

}
