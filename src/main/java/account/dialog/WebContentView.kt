/*
 * Hosts a WebView supplied by the event listener inside a base content view, and switches between
 * a loading image, an error cover and the page as load callbacks arrive. The init block builds the
 * parent view, registers a subscriber on the listener's client, then installs a chrome client that
 * opens new-window links in a separate multi-page web view. The pageLoaded flag is shared by the
 * subscriber callbacks: c sets it, b clears it, and a fades the page in only while it is set.
 */
package account.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.torvinor.support.basewebview.common.view.BaseContentWebView
import com.landaren.platform.account.sdk.ui.IPorteWebEventListener
import com.landaren.platform.account.sdk.webview.PorteBaseWebClient
import com.landaren.platform.account.sdk.webview.PorteWebViewHelper

import java.util.HashMap

/**
 * 结合WebView的BaseContentView
 */
@SuppressLint("ViewConstructor")
internal class WebContentView(
    context: Context,
    private var eventListener: IPorteWebEventListener
) : BaseContentWebView(context) {

    /**
     * 页面是否正常加载
     */
    private var pageLoaded = false

    /**
     * 可以通过viewCache缓存View，相同的id只会findViewById一次
     */
    @Suppress("MemberVisibilityCanBePrivate")
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The WebView comes from the event listener instead of being built here, so its type and
     * settings are the listener's.
     */
    override fun initWebView(context: Context): WebView {
        return eventListener.getWebView(context)

    }

    init {
        createWebParentView()
        initSetting()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onCreateWindow(
                view: WebView? /*当前的窗口*/,
                isDialog: Boolean /*是否对话框*/,
                isUserGesture: Boolean /*是否用户为 gesture*/,
                resultMsg: Message? /*以后的消息*/
            ): Boolean {
                val targetWebView: WebView? = view
                val href: Handler? = view?.handler
                // A message is built only when both the view and its handler exist; otherwise dest
                // stays null and no URL is read.
                val dest: Message? = (if (view == null) null else if (href == null) null else href.obtainMessage())
                targetWebView?.requestFocusNodeHref(dest) // 利用底层WebView请求指向的URL,传递href的消息
                var url: String? = null
                if (dest != null) {
                    val data: Bundle? = dest.data
                    if (data != null) {
                        url = data.getString("url")
                    }
                }
                // A null or empty URL opens nothing, but true is still returned in every case.
                if (!url.isNullOrEmpty()) {
                    PorteWebViewHelper.openMultiWebView(context, url)
                }
                return true
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // The progress value itself is unused; every change just refreshes the navigation
                // view.
                updateNavigationView()
            }
        }
    }

    /**
     * 初始化设置
     */
    fun initSetting() {
        val webViewClient = eventListener.getWebViewClient()
        val animTime: Int = resources.getInteger(android.R.integer.config_mediumAnimTime)
        webViewClient.registerSubscriber(object : PorteBaseWebClient.LoadUrlSubscriber {
            override fun a(view: WebView?, url: String?) {
                // Fades in only when c has set pageLoaded since the last failure and progress is
                // exactly 100; the loading image fades out over animTime milliseconds and is then
                // set GONE.
                if (pageLoaded && view != null && view.getProgress() == 100) {
                    ivLoading.animate().alpha(0f).setDuration(animTime.toLong())
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                ivLoading.visibility = View.GONE
                            }
                        })
                    webView.apply {
                        // Alpha is zeroed before making the view visible so it fades in from
                        // transparent instead of appearing fully opaque.
                        alpha = 0f
                        visibility = View.VISIBLE
                        animate().alpha(1f).setDuration(animTime.toLong())
                            .setListener(null)
                    }
                    closeCoverView()
                }
            }

            override fun b(url: String?) {
                // A non-http target counts as a failed load
                if (!TextUtils.isEmpty(url) && (url == null || !url.startsWith("http"))) {
                    pageLoaded = false
                    showCoverView(BaseContentWebView.CoverViewType.ERROR_TIP)
                    webView.visibility = View.GONE
                }
            }

            override fun c() {
                pageLoaded = true
                // The loading image is shown and the page hidden only when a navigation bar exists
                // and is visible; otherwise only the flag changes.
                if (isNavigationExist() &&
                    navigationBar!!.getVisibility() == View.VISIBLE
                ) {
                    ivLoading.visibility = View.VISIBLE
                    closeCoverView()
                    webView.visibility = View.GONE
                }
            }

            override fun d(url: String?) {
            }
        })
        // The cast throws ClassCastException if the listener's client is not a WebViewClient.
        webView.webViewClient = webViewClient as WebViewClient
    }

    /**
     * 清除View缓存
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A null lookup result is stored too, but reads back as null, so a missing id repeats
        // findViewById on each call.
        var findViewById: View? = viewCache!![id]
        if (findViewById == null) {
            findViewById = findViewById(id)
            viewCache!![id] = findViewById
        }
        return findViewById
    }

    fun openUrl(url: String) {
        webView.loadUrl(url)
    }
}
