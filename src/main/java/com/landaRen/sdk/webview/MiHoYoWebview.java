/*
 * Keeps a static, name-keyed registry of content web view holders through which callers create,
 * load, show, hide, resize and configure embedded web pages. Most entry points first return early
 * in auto test. They then report an h5Report event, log and check the name, and post the holder
 * work to the main-thread Handler. The holders and the ordered name set are therefore changed only
 * on the UI thread, even when callers are on other threads. For one name the calls are meant to
 * run as init, then load, show or configuration, then close or remove; all posts share one Handler
 * queue, so an init followed by load from the same thread runs in that order. User agents live in
 * three places: a global value, a per-name cache and a default captured at init. Every method
 * first consults the static runtimeDirector, and when it claims the call, the arguments are
 * forwarded and the method's own body is skipped.
 */
package com.landaRen.sdk.webview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.torvinor.support.basewebview.common.view.BaseContentWebView;
import com.torvinor.support.basewebview.h5log.WebviewH5Log;
import com.torvinor.support.basewebview.h5log.WebviewType;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.sdk.webview.framework.ContentWebViewHolder;
import com.landaRen.sdk.webview.framework.WebViewManager;
import com.landaRen.sdk.webview.module.preload.PreloadManager;
import com.landaRen.support.utils.StringUtils;
import com.landaren.combo.bridge.ITransferBridge;
import com.landaren.combo.bridge.TransferBridgeFactory;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.combo.utils.JSONHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.landaren.hotfix.runtime.patch.EmptyArgs;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public class MiHoYoWebview {

    /**
     * When non-null, each method calls isRedirect with its own fixed index and, on true, passes
     * its arguments to invocationDispatch and returns that result (or nothing) without running its
     * own body; while it is null every body runs normally.
     */
    public static RuntimeDirector runtimeDirector;
    /**
     * Applied to holders created by later init calls and returned by getGlobalUserAgent; volatile
     * so a thread spinning in getGlobalUserAgent sees the value the main thread writes. Null or
     * empty means it has been neither set nor fetched yet.
     */
    public static volatile String globalUserAgent;
    /**
     * Bound to the main Looper, so every posted Runnable runs on the UI thread in posting order;
     * showDueToLifeCycle is the one caller that delays its post, by 300 ms.
     */
    public static Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created once when the class loads; used here only for its current activity, in init(name),
     * getGlobalUserAgent and the preload overloads that take no activity.
     */
    public static ITransferBridge mTransferBridge = TransferBridgeFactory.INSTANCE.loadITransferBridge();

    /**
     * Names in first-init order without duplicates; a second init of a name keeps it at its
     * original position, because adding an existing element to a LinkedHashSet does not move it.
     * Changed only inside main-thread Runnables and walked by the two life-cycle passes.
     */
    public static LinkedHashSet<String> webviewNameList = new LinkedHashSet<>();
    /**
     * Written on the main thread by init and remove, but read straight from the calling thread by
     * contains, get, getNameByWebView and the main-thread Runnables, which is why a concurrent map
     * is used.
     */
    public static ConcurrentHashMap<String, ContentWebViewHolder> cacheContentWebViews = new ConcurrentHashMap<>();
    /**
     * Filled on the calling thread by setUserAgent and setUserAgentCloud, before their holder
     * update is posted; getUserAgent checks it before falling back to defaultUa.
     */
    public static ConcurrentHashMap<String, String> cacheUserAgents = new ConcurrentHashMap<String, String>();
    /**
     * User agent of the most recently initialised holder, or the global one when that was set.
     * Volatile because init callers off the main thread spin until it is non-empty; once an
     * earlier init has set it, a later off-main init returns without waiting for its own Runnable.
     */
    public static volatile String defaultUa;
    /**
     * One process-wide callback set by setCallbackListener; a later call replaces the earlier one.
     */
    public static Listener listener;

    /**
     * Queues a URL load into the holder registered under name. The report and log happen before
     * validation, so empty names are still reported; an empty url is then dropped silently. The
     * holder is looked up when the Runnable runs, so init("a") followed by load("a", u) from one
     * thread loads u, while load("b", u) with no init for "b" only logs an error.
     */
    public static void load(final String name, final String url) {
        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, null, new Object[]{name, url});
            return;
        }

        if (isAutoTest()) {
            return;
        }
        LogUtils.d(StringUtils.safeFormat("load:%s,url:%s", name, url));
        Map map = new HashMap();
        map.put("url", url);
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_load", name, map, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        // WebView work must happen on the UI thread, so the lookup and load are posted; name and
        // url are captured as final locals.
        mMainHandler.post(new Runnable() {
            // Each posted Runnable has its own static runtimeDirector, checked with index 0 before
            // its work, the same way the enclosing methods check theirs.
            public static RuntimeDirector runtimeDirector;

            @Override
            public void run() {
                RuntimeDirector director = runtimeDirector;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, EmptyArgs.EMPTY);
                    return;
                }

                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);

                if (contentWebViewHolder == null) {
                    LogUtils.e(StringUtils.safeFormat("the name %s does not init,please check it!!!", name));
                    return;
                }
                contentWebViewHolder.load(url);
            }
        });
    }

    /**
     * Builds a holder for name on the bridge's current activity, fetched when the Runnable runs.
     * Off the main thread the call does not return until defaultUa is non-empty, so a following
     * getUserAgent sees a value. On the main thread it returns at once: waiting there would block
     * the very queue the Runnable sits in.
     */
    public static void init(String name) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, null, new Object[]{name});
            return;
        }

        if (isAutoTest()) {
            return;
        }
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_init", name, null, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("init:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            public static RuntimeDirector runtimeDirector;

            @Override
            public void run() {
                RuntimeDirector director = runtimeDirector;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, EmptyArgs.EMPTY);
                    return;
                }
                // There is no reserved-name short-cut in this overload, so any existing holder
                // under the same name is replaced by the new one.
                ContentWebViewHolder contentWebViewHolder = new ContentWebViewHolder(mTransferBridge.currentActivity(), name);
                LogUtils.d("init contentWebViewHolder " + contentWebViewHolder);
                // A second init under the same name replaces the cached holder. The previous
                // holder is closed here.
                ContentWebViewHolder previousHolder = cacheContentWebViews.put(name, contentWebViewHolder);
                if (previousHolder != null) {
                    previousHolder.close();
                }
                // A repeated name keeps its earlier place in the set, so life-cycle ordering
                // follows the first init of each name.
                webviewNameList.add(name);
                // A non-empty global user agent wins and is pushed into the new holder; for
                // example with globalUserAgent "G", defaultUa becomes "G" whatever the WebView
                // reports by default.
                if (!TextUtils.isEmpty(globalUserAgent)) {
                    contentWebViewHolder.setUserAgent(globalUserAgent);
                    defaultUa = globalUserAgent;
                } else {
                    // Reading the holder's own user agent gives defaultUa a value even when no
                    // global one exists, which is what lets an off-main caller leave its wait
                    // loop.
                    defaultUa = contentWebViewHolder.getUserAgent();
                }
            }
        });
        // Off the main thread, wait until the main thread has set the default user agent.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            while (TextUtils.isEmpty(defaultUa)) ;
        }
    }

    /**
     * Same flow as init(name), but the holder is built on the activity passed in rather than on
     * the bridge's current activity, and one reserved name can skip the rebuild.
     */
    public static void init(final Activity activity, final String name) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, null, new Object[]{activity, name});
            return;
        }

        if (isAutoTest()) {
            return;
        }

        WebviewH5Log.INSTANCE.h5Report("webview_invoke_init", name, null, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("init:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector runtimeDirector;

            @Override
            public void run() {
                RuntimeDirector director = runtimeDirector;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, EmptyArgs.EMPTY);
                    return;
                }

                /**
                 * 如果预加载的 holder 已经存在，则直接使用该 holder，不再构造、替换新的 holder。
                 */
                if ("preload_webview_name".equals(name) && cacheContentWebViews.get(name) != null) {
                    // Returning here also skips the name-set add and the defaultUa update for this
                    // call.
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = new ContentWebViewHolder(activity, name);
                ContentWebViewHolder previousHolder = cacheContentWebViews.put(name, contentWebViewHolder);
                if (previousHolder != null) {
                    previousHolder.close();
                }
                webviewNameList.add(name);
                if (!TextUtils.isEmpty(globalUserAgent)) {
                    contentWebViewHolder.setUserAgent(globalUserAgent);
                    defaultUa = globalUserAgent;
                } else {
                    defaultUa = contentWebViewHolder.getUserAgent();
                }
            }
        });
        // Off the main thread, wait until the main thread has set the default user agent.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            while (TextUtils.isEmpty(defaultUa)) ;
        }
    }

    /**
     * Posts a show of the named holder; when no holder is registered, the Runnable only logs the
     * name with a null holder and does nothing else.
     */
    public static void show(final String name) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            runtimeDirector.invocationDispatch(7, null, new Object[]{name});
            return;
        }

        if (isAutoTest()) {
            return;
        }
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_show", name, null, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("show:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            public static RuntimeDirector runtimeDirector;

            @Override
            public void run() {
                RuntimeDirector director = runtimeDirector;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, EmptyArgs.EMPTY);
                    return;
                }

                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                LogUtils.d("Runnable " + "show:" + name + ",contentWebViewHolder:" + contentWebViewHolder);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.show();
                }
            }
        });
    }

    /**
     * Calls the holder's plain hide, not hideDueToLifeCycle; showDueToLifeCycle brings back only
     * holders whose isHideDueToLifeCycle is true.
     */
    public static void hide(final String name) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, null, new Object[]{name});
            return;
        }

        if (isAutoTest()) {
            return;
        }
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_hide", name, null, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("hide:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            public static RuntimeDirector runtimeDirector;

            @Override
            public void run() {
                RuntimeDirector director = runtimeDirector;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, EmptyArgs.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);

                if (contentWebViewHolder != null) {
                    contentWebViewHolder.hide();
                }
            }
        });
    }

    /**
     * Takes no name and has no auto-test check. The reported list is read on the main thread.
     */
    public static void hideDueToLifeCycle() {

        // Hides every registered holder that is still visible through the holder's life-cycle
        // hide, so the later show pass can tell them from pages hidden through hide(name). Unlike
        // most entry points it runs even in auto test.
        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            runtimeDirector.invocationDispatch(5, null, EmptyArgs.EMPTY);
            return;
        }

        LogUtils.d("hideDueToLifeCycle");
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector runtimeDirector;

            @Override
            public void run() {
                RuntimeDirector director = runtimeDirector;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, EmptyArgs.EMPTY);
                    return;
                }
                // The name list is turned into JSON on the main thread, so the reported list
                // matches the one walked below.
                Map map = new HashMap();
                map.put("webview_name_list", JSONHelper.INSTANCE.toJSONString(webviewNameList));
                WebviewH5Log.INSTANCE.h5Report("webview_invoke_hide_due_to_life_cycle", null, map, WebviewType.WEBVIEW_TYPE_ACTIVITY);
                // Hide in reverse order of initialisation.
                List<String> list = new ArrayList<>(webviewNameList);
                // Reversing a copy leaves webviewNameList in init order for the show pass.
                // Example: names [a, b, c] with b already hidden, so c then a get the life-cycle
                // hide and b is skipped by the isHide check.
                Collections.reverse(list);
                for (String name : list) {
                    ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                    if (contentWebViewHolder != null && !contentWebViewHolder.isHide()) {
                        contentWebViewHolder.hideDueToLifeCycle();
                    }
                }
            }
        });
    }

    /**
     * Counterpart of hideDueToLifeCycle. Its Runnable is posted with a 300 ms delay, so a
     * hideDueToLifeCycle called less than 300 ms after this call runs first, and that rapid pair
     * ends with the pages shown again.
     */
    public static void showDueToLifeCycle() {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            runtimeDirector.invocationDispatch(6, null, EmptyArgs.EMPTY);
            return;
        }

        LogUtils.d("showDueToLifeCycle");
        mMainHandler.postDelayed(new Runnable() {
            public static RuntimeDirector runtimeDirector;

            @Override
            public void run() {
                RuntimeDirector director = runtimeDirector;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, EmptyArgs.EMPTY);
                    return;
                }
                Map map = new HashMap();
                map.put("webview_name_list", JSONHelper.INSTANCE.toJSONString(webviewNameList));
                WebviewH5Log.INSTANCE.h5Report("webview_invoke_show_due_to_life_cycle", null, map, WebviewType.WEBVIEW_TYPE_ACTIVITY);
                // Only show again the ones that were hidden by the life cycle.
                for (String name : webviewNameList) {
                    ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                    // Continuing the example above: a and c pass all three checks and are shown in
                    // init order, while b, hidden by hide(b), stays hidden; a missing holder is
                    // skipped as well.
                    if (contentWebViewHolder != null && contentWebViewHolder.isHide() && contentWebViewHolder.isHideDueToLifeCycle()) {
                        contentWebViewHolder.show();
                    }
                }
            }
        }, 300L);
    }

    /**
     * Posts close on the named holder but leaves its entry in cacheContentWebViews and
     * webviewNameList, so contains(name) still returns true afterwards; remove is what drops the
     * entry.
     */
    public static void close(final String name) {


        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(16)) {
            runtimeDirector.invocationDispatch(16, null, new Object[]{name});
            return;
        }

        if (isAutoTest()) {
            return;
        }
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_close", name, null, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("close:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            public static RuntimeDirector runtimeDirector;

            @Override
            public void run() {
                RuntimeDirector director = runtimeDirector;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, EmptyArgs.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.close();
                }
            }
        });
    }


    /**
     * Drops name from the map and the ordered set on the main thread; it has no auto-test check
     * and does not call close itself. Here the empty-name check runs before the report, so empty
     * names are not reported. A close and a remove posted from one thread run in that order.
     */
    public static void remove(final String name) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(33)) {
            runtimeDirector.invocationDispatch(33, null, new Object[]{name});
            return;
        }

        LogUtils.d(StringUtils.safeFormat("remove: name:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_remove", name, null, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector runtimeDirector;

            @Override
            public void run() {
                RuntimeDirector director = runtimeDirector;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, EmptyArgs.EMPTY);
                    return;
                }

                // Both structures change in the same main-thread Runnable, so the life-cycle
                // passes, which also run there, never see a name in one and not the other.
                cacheContentWebViews.remove(name);
                webviewNameList.remove(name);
            }
        });
    }

    /**
     * Reads the map on the calling thread without posting. A main-thread caller that has just
     * called init gets false until the init Runnable has run; an off-main caller gets true after
     * its first init, because init waits for defaultUa, which is set after the put.
     */
    public static boolean contains(String name) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(27)) {
            return (boolean) runtimeDirector.invocationDispatch(27, null, new Object[]{name});
        }

        return cacheContentWebViews.containsKey(name);
    }

    /**
     * Same direct read as contains: null when no holder is registered yet, while a null name makes
     * ConcurrentHashMap.get throw NullPointerException.
     */
    public static ContentWebViewHolder get(String name) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(26)) {
            return (ContentWebViewHolder) runtimeDirector.invocationDispatch(26, null, new Object[]{name});
        }
        return cacheContentWebViews.get(name);
    }

    /**
     * Linear scan comparing WebView references by identity; returns the name of the first holder
     * whose content web view wraps webView. Holders without a content web view are skipped, and a
     * null webView or no match yields the empty string.
     */
    public static String getNameByWebView(WebView webView) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(28)) {
            return (String) runtimeDirector.invocationDispatch(28, null, new Object[]{webView});
        }

        if (webView != null) {
            for (HashMap.Entry<String, ContentWebViewHolder> entry : cacheContentWebViews.entrySet()) {
                ContentWebViewHolder contentWebViewHolder = entry.getValue();
                if (contentWebViewHolder != null) {
                    BaseContentWebView contentWebView = contentWebViewHolder.getContentWebView();
                    if (contentWebView != null && contentWebView.getWebView() == webView) {
                        return entry.getKey();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Resolves in order: empty string for auto test or an empty name, then the per-name cache,
     * then defaultUa; every path reports the value it returns. Example: after setUserAgent("a",
     * "X"), getUserAgent("a") gives "X" and getUserAgent("b") gives defaultUa, which is still null
     * if no init has run.
     */
    public static String getUserAgent(String name) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(19)) {
            return (String) runtimeDirector.invocationDispatch(19, null, new Object[]{name});
        }

        if (isAutoTest()) {
            return "";
        }
        Map map = new HashMap();
        LogUtils.d(StringUtils.safeFormat("getUserAgent:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            map.put("userAgent", "");
            WebviewH5Log.INSTANCE.h5Report("webview_invoke_get_user_agent", name, map, WebviewType.WEBVIEW_TYPE_ACTIVITY);
            return "";
        }
        if (cacheUserAgents.containsKey(name)) {
            map.put("userAgent", cacheUserAgents.get(name));
            WebviewH5Log.INSTANCE.h5Report("webview_invoke_get_user_agent", name, map, WebviewType.WEBVIEW_TYPE_ACTIVITY);
            return cacheUserAgents.get(name);
        }
        map.put("userAgent", defaultUa);
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_get_user_agent", name, map, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        return defaultUa;
    }

    /**
     * Returns the global user agent, filling it from a temporary WebView the first time it is
     * empty. A value stored earlier by setGlobalUserAgent is returned unchanged and no WebView is
     * made.
     */
    public static String getGlobalUserAgent() {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(21)) {
            return (String) runtimeDirector.invocationDispatch(21, null, EmptyArgs.EMPTY);
        }

        if (isAutoTest()) {
            return "";
        }
        if (TextUtils.isEmpty(globalUserAgent)) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // WebView may only be created and read on the UI thread, so an off-main caller
                // posts the work and spins until the volatile field becomes non-empty. A
                // main-thread caller does the same work inline, because waiting there would stop
                // the posted Runnable from ever running.
                mMainHandler.post(new Runnable() {
                    public static RuntimeDirector runtimeDirector;

                    @Override
                    public void run() {
                        RuntimeDirector director = runtimeDirector;
                        if (director != null && director.isRedirect(0)) {
                            director.invocationDispatch(0, this, EmptyArgs.EMPTY);
                            return;
                        }
                        WebView webView = WebViewManager.getInstance().getWebView(mTransferBridge.currentActivity());
                        // getUserAgentString on a fresh WebView yields its default user agent; the
                        // temporary view is handed back to WebViewManager for destruction right
                        // after the read.
                        globalUserAgent = webView.getSettings().getUserAgentString();
                        WebViewManager.getInstance().onDestroy(webView);
                    }
                });
                while (TextUtils.isEmpty(globalUserAgent)) ;
            } else {
                WebView webView = WebViewManager.getInstance().getWebView(mTransferBridge.currentActivity());
                globalUserAgent = webView.getSettings().getUserAgentString();
                WebViewManager.getInstance().onDestroy(webView);
            }
        }

        // The report is sent on every non-auto-test call, whether the value was cached or just
        // fetched.
        HashMap map = new HashMap();
        map.put("globalUserAgent", globalUserAgent);
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_get_global_user_agent", null, map, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        return globalUserAgent;
    }

    public static void setShowSpinnerWhileLoading(String name, Boolean showSpinner) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(10)) {
            runtimeDirector.invocationDispatch(10, null, new Object[]{name, showSpinner});
            return;
        }

    }

    public static void setShowSpinnerWhileLoading(String name, boolean showSpinner) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(11)) {
            runtimeDirector.invocationDispatch(11, null, new Object[]{name, showSpinner});
            return;
        }

    }

    /**
     * Boxed overload: string concatenation turns a null flag into "null" in the report and log.
     * The holder update is posted and skipped without a message when no holder is registered.
     */
    public static void setBouncesEnabled(final String name, final Boolean enabled) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(14)) {
            runtimeDirector.invocationDispatch(14, null, new Object[]{name, enabled});
            return;
        }

        if (isAutoTest()) {
            return;
        }
        Map map = new HashMap();
        map.put("enabled", enabled + "");
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_bounces_enabled", name, map, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("setBouncesEnabled:%s,enabled:%s", name, enabled + ""));

        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            public static RuntimeDirector runtimeDirector;

            @Override
            public void run() {
                RuntimeDirector director = runtimeDirector;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, EmptyArgs.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setBouncesEnabled(enabled);
                }
            }
        });
    }

    /**
     * Primitive twin of the boxed overload, with its own redirect index; the flow is otherwise the
     * same.
     */
    public static void setBouncesEnabled(final String name, final boolean enabled) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(15)) {
            runtimeDirector.invocationDispatch(15, null, new Object[]{name, enabled});
            return;
        }

        if (isAutoTest()) {
            return;
        }
        Map map = new HashMap();
        map.put("enabled", enabled + "");
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_bounces_enabled", name, map, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("setBouncesEnabled:%s,enabled:%s", name, enabled + ""));

        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            public static RuntimeDirector runtimeDirector;

            @Override
            public void run() {
                RuntimeDirector director = runtimeDirector;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, EmptyArgs.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setBouncesEnabled(enabled);
                }
            }
        });
    }

    /**
     * Forwards to the holder's setBackEnabled on the main thread; the report key and log text
     * match the primitive overload, so reports do not show which overload was called.
     */
    public static void setBackButtonEnabled(final String name, final Boolean enabled) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(17)) {
            runtimeDirector.invocationDispatch(17, null, new Object[]{name, enabled});
            return;
        }

        if (isAutoTest()) {
            return;
        }
        Map map = new HashMap();
        map.put("enabled", enabled + "");
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_back_button_enabled", name, map, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("setBackButtonEnabled:%s,enabled:%s", name, enabled + ""));

        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            public static RuntimeDirector runtimeDirector;

            @Override
            public void run() {
                RuntimeDirector director = runtimeDirector;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, EmptyArgs.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);

                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setBackEnabled(enabled);
                }
            }
        });
    }

    /**
     * Primitive twin of the boxed setBackButtonEnabled, with its own redirect index.
     */
    public static void setBackButtonEnabled(final String name, final boolean enabled) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(18)) {
            runtimeDirector.invocationDispatch(18, null, new Object[]{name, enabled});
            return;
        }

        if (isAutoTest()) {
            return;
        }
        Map map = new HashMap();
        map.put("enabled", enabled + "");
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_back_button_enabled", name, map, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("setBackButtonEnabled:%s,enabled:%s", name, enabled + ""));

        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            public static RuntimeDirector runtimeDirector;

            @Override
            public void run() {
                RuntimeDirector director = runtimeDirector;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, EmptyArgs.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);

                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setBackEnabled(enabled);
                }
            }
        });
    }

    /**
     * Stores content in cacheUserAgents on the calling thread before posting, so
     * getUserAgent(name) returns it at once, even before the Runnable runs or any holder exists.
     * Init never reads this cache, so a holder created later starts with the global user agent or
     * its own default.
     */
    public static void setUserAgent(final String name, final String content) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(22)) {
            runtimeDirector.invocationDispatch(22, null, new Object[]{name, content});
            return;
        }

        if (isAutoTest()) {
            return;
        }
        Map map = new HashMap();
        map.put("userAgent", content);
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_user_agent", name, map, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("setUserAgent:%s,content:%s", name, content));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        cacheUserAgents.put(name, content);
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector runtimeDirector;

            @Override
            public void run() {
                RuntimeDirector director = runtimeDirector;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, EmptyArgs.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);

                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setUserAgent(content);
                }
            }
        });
    }

    /**
     * Like setUserAgent, but the holder receives defaultUa, a space and content, while the cache
     * keeps content alone. Example: defaultUa "D" and content "C" give the holder "D C", yet
     * getUserAgent(name) returns "C". defaultUa is read when the Runnable runs, and the report
     * uses the same event key as setUserAgent.
     */
    public static void setUserAgentCloud(final String name, final String content) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(23)) {
            runtimeDirector.invocationDispatch(23, null, new Object[]{name, content});
            return;
        }

        if (isAutoTest()) {
            return;
        }
        Map map = new HashMap();
        map.put("userAgent", content);
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_user_agent", name, map, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("setUserAgent:%s,content:%s", name, content));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        cacheUserAgents.put(name, content);
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector runtimeDirector;

            @Override
            public void run() {
                RuntimeDirector director = runtimeDirector;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, EmptyArgs.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);

                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setUserAgent(defaultUa + " " + content);
                }
            }
        });
    }

    /**
     * Only stores and reports the value; existing holders keep their user agent. It affects later
     * init calls and getGlobalUserAgent, and setting an empty value makes the next
     * getGlobalUserAgent fetch the WebView default again.
     */
    public static void setGlobalUserAgent(String content) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(20)) {
            runtimeDirector.invocationDispatch(20, null, new Object[]{content});
            return;
        }

        globalUserAgent = content;
        Map map = new HashMap();
        map.put("globalUserAgent", content);
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_global_user_agent", null, map, WebviewType.WEBVIEW_TYPE_ACTIVITY);
    }

    /**
     * Hands a Kotlin function to the named holder's content web view through its listener setter
     * on the main thread. This posted lambda has no inner redirect check, unlike the Runnables
     * elsewhere, and the listener is dropped if no holder is registered when it runs.
     */
    public static void setUniWebViewListener(final String name, final Function1<String, Unit> uniWebViewListener) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, null, new Object[]{name, uniWebViewListener});
            return;
        }

        if (isAutoTest()) {
            return;
        }
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_uniwebview_listener", name, null, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("set uniwebview listener:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(() -> {
            ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
            LogUtils.d("set uniwebview listener");
            if (contentWebViewHolder == null) {
                return;
            }
            contentWebViewHolder.getContentWebView().setUniWebViewListener(uniWebViewListener);
        });
    }

    /**
     * Primitive overload reporting under the "_enable" event key; it ends in the holder's
     * setZoomEnable, as does setZoomEnabled.
     */
    public static void setZoomEnable(final String name, final boolean enabled) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
            runtimeDirector.invocationDispatch(8, null, new Object[]{name, enabled});
            return;
        }

        if (isAutoTest()) {
            return;
        }
        Map map = new HashMap();
        map.put("enabled", enabled + "");
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_zoom_enable", name, map, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("setZoomEnable:%s,enabled:%s", name, enabled + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector runtimeDirector;

            @Override
            public void run() {

                RuntimeDirector director = runtimeDirector;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, EmptyArgs.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);

                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setZoomEnable(enabled);
                }
            }
        });
    }

    /**
     * Boxed counterpart with a different method name and the "_enabled" report key; the log text
     * matches the primitive overload.
     */
    public static void setZoomEnabled(final String name, final Boolean enabled) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
            runtimeDirector.invocationDispatch(9, null, new Object[]{name, enabled});
            return;
        }

        if (isAutoTest()) {
            return;
        }
        Map map = new HashMap();
        map.put("enabled", enabled + "");
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_zoom_enabled", name, map, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("setZoomEnable:%s,enabled:%s", name, enabled + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector runtimeDirector;

            @Override
            public void run() {

                RuntimeDirector director = runtimeDirector;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, EmptyArgs.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);

                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setZoomEnable(enabled);
                }
            }
        });
    }

    /**
     * Boxed overload: the flag goes to the holder unchanged, and the Runnable logs the holder, or
     * null when none is registered, before the call.
     */
    public static void hideNavigationBar(final String name, final Boolean enabled) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(24)) {
            runtimeDirector.invocationDispatch(24, null, new Object[]{name, enabled});
            return;
        }

        if (isAutoTest()) {
            return;
        }
        Map map = new HashMap();
        map.put("hideNavigationBar", enabled + "");
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_hide_navigation_bar", name, map, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("hideNavigationBar:%s,enabled:%s", name, enabled + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector runtimeDirector;

            @Override
            public void run() {
                RuntimeDirector director = runtimeDirector;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, EmptyArgs.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                LogUtils.d("hideNavigationBar contentWebViewHolder : " + contentWebViewHolder);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.hideNavigationBar(enabled);
                }
            }
        });
    }

    /**
     * Primitive twin of the boxed hideNavigationBar, with its own redirect index.
     */
    public static void hideNavigationBar(final String name, final boolean enabled) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(25)) {
            runtimeDirector.invocationDispatch(25, null, new Object[]{name, enabled});
            return;
        }

        if (isAutoTest()) {
            return;
        }
        Map map = new HashMap();
        map.put("hideNavigationBar", enabled + "");
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_hide_navigation_bar", name, map, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("hideNavigationBar:%s,enabled:%s", name, enabled + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector runtimeDirector;

            @Override
            public void run() {
                RuntimeDirector director = runtimeDirector;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, EmptyArgs.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                LogUtils.d("hideNavigationBar contentWebViewHolder : " + contentWebViewHolder);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.hideNavigationBar(enabled);
                }
            }
        });
    }

    /**
     * Moves and resizes the named holder's view; the four values are forwarded unchanged, with no
     * range checks here, so zero or negative sizes reach the holder as given. Both overloads share
     * one report event key.
     */
    public static void setFrame(final String name, final int x, final int y, final int width, final int height) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(12)) {
            runtimeDirector.invocationDispatch(12, null, new Object[]{name, x, y, width, height});
            return;
        }

        if (isAutoTest()) {
            return;
        }
        Map map = new HashMap();
        map.put("x", x + "");
        map.put("y", y + "");
        map.put("width", width + "");
        map.put("height", height + "");
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_zoom_frame", name, map, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("setFrame:%s,x:%s,y:%s,width:%s,height:%s", name, x + "", y + "", width + "", height + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector runtimeDirector;

            @Override
            public void run() {
                RuntimeDirector director = runtimeDirector;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, EmptyArgs.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);

                if (contentWebViewHolder == null) {
                    return;
                }
                contentWebViewHolder.setFrame(x, y, width, height);
            }
        });
    }

    /**
     * Boxed overload with its own redirect index; the four values are captured and forwarded when
     * the Runnable runs.
     */
    public static void setFrame(final String name, final Integer x, final Integer y, final Integer width, final Integer height) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(13)) {
            runtimeDirector.invocationDispatch(13, null, new Object[]{name, x, y, width, height});
            return;
        }

        if (isAutoTest()) {
            return;
        }
        Map map = new HashMap();
        map.put("x", x + "");
        map.put("y", y + "");
        map.put("width", width + "");
        map.put("height", height + "");
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_zoom_frame", name, map, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("setFrame:%s,x:%s,y:%s,width:%s,height:%s", name, x + "", y + "", width + "", height + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector runtimeDirector;

            @Override
            public void run() {

                RuntimeDirector director = runtimeDirector;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, EmptyArgs.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);

                if (contentWebViewHolder == null) {
                    return;
                }
                contentWebViewHolder.setFrame(x, y, width, height);
            }
        });
    }

    /**
     * Stores one listener in the static field, replacing any earlier one; passing null clears it.
     */
    public static void setCallbackListener(Listener listener) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(35)) {
            runtimeDirector.invocationDispatch(35, null, new Object[]{listener});
            return;
        }

        MiHoYoWebview.listener = listener;
    }

    /**
     * Two no-argument notifications, one for a finished page load and one for closing.
     */
    public interface Listener {
        void onPageFinish();

        void onClose();
    }

    /**
     * True for null or the empty string, via TextUtils.isEmpty; a name made only of spaces passes
     * the check.
     */
    private static boolean nameIsNull(String name) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(34)) {
            return (Boolean) runtimeDirector.invocationDispatch(34, null, new Object[]{name});
        }

        return TextUtils.isEmpty(name);
    }

    /**
     * webview 预加载
     *
     * @param env     sdk环境
     * @param gameBiz gameBiz
     */
    public static void preload(String env, String gameBiz) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(29)) {
            runtimeDirector.invocationDispatch(29, null, new Object[]{env, gameBiz});
            return;
        }

        // Delegates with the bridge's current activity to the three-argument overload, which
        // passes enableApiPreLoad as false to the four-argument one.
        preload(mTransferBridge.currentActivity(), env, gameBiz);
    }

    /**
     * Same delegation with the bridge's current activity, carrying the enableApiPreLoad flag
     * through to the four-argument overload.
     */
    public static void preload(String env, String gameBiz, boolean enableApiPreLoad) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(30)) {
            runtimeDirector.invocationDispatch(30, null, new Object[]{env, gameBiz, enableApiPreLoad});
            return;
        }

        preload(mTransferBridge.currentActivity(), env, gameBiz, enableApiPreLoad);
    }

    /**
     * webview 预加载
     *
     * @param activity 当前页面
     * @param env      sdk环境
     * @param gameBiz  gameBiz
     */
    public static void preload(final Activity activity, String env, String gameBiz) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(31)) {
            runtimeDirector.invocationDispatch(31, null, new Object[]{activity, env, gameBiz});
            return;
        }

        // Passing false here means the four-argument overload goes on to call PreloadManager.load.
        preload(activity, env, gameBiz, false);
    }

    /**
     * Reads the global auto-test flag from the launch-internal object and returns FALSE when that
     * object is absent; most entry points stop at once when this is true, so in auto test they
     * neither report nor touch holders.
     */
    private static Boolean isAutoTest() {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(36)) {
            return (Boolean) runtimeDirector.invocationDispatch(36, null, EmptyArgs.EMPTY);
        }

        if (ComboInternal.INSTANCE.launchInternal() == null) {
            return Boolean.FALSE;
        }
        return ComboInternal.INSTANCE.launchInternal().isGlobalAutoTest();
    }

    /**
     * 把外部传入的 activity 交给 PreloadManager 进行预加载
     *
     * @param activity
     * @param gameBiz
     * @param env
     * @param enableApiPreLoad 为 true 时不进行 webview 预加载
     */
    public static void preload(Activity activity, String env, String gameBiz, boolean enableApiPreLoad) {

        RuntimeDirector runtimeDirector = MiHoYoWebview.runtimeDirector;
        if (runtimeDirector != null && runtimeDirector.isRedirect(32)) {
            runtimeDirector.invocationDispatch(32, null, new Object[]{activity, env, gameBiz, enableApiPreLoad});
            return;
        }

        if (isAutoTest()) {
            return;
        }
        Map map = new HashMap();
        map.put("env", env);
        map.put("gameBiz", gameBiz);
        map.put("enableApiPreLoad", enableApiPreLoad + "");
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_preload", null, map, WebviewType.WEBVIEW_TYPE_ACTIVITY);


        if (enableApiPreLoad) {
            LogUtils.d("preload enableApiPreLoad true,return");
            return;
        }

        // Env and game biz are stored on the shared PreloadManager before load is called with the
        // activity, which comes either from the caller or, through the shorter overloads, from the
        // bridge.
        PreloadManager.INSTANCE.setEnv(env);
        PreloadManager.INSTANCE.setGameBiz(gameBiz);
        PreloadManager.INSTANCE.load(activity);
    }

}
