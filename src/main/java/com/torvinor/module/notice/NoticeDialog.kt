/*
 * Shows a web announcement inside a dialog, keeping the WebView hidden until the page-finished
 * callback and the progress callback have both reported completion, then revealing it with a short
 * fade-and-scale or at once. One Runnable, re-posted on the main-thread handler, moves through
 * three steps: it shows a progress view, then either reveals the page or starts a long timeout,
 * and on timeout it reports and dismisses. The init block builds the WebView client, writes an
 * RSA-encrypted login cookie, loads the URL and registers JS bridges, and onDetachedFromWindow
 * removes them again. Red-point changes and report URLs sent by the page while the dialog is
 * hidden are stored, and reshow replays them.
 */
package com.torvinor.module.notice

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.module.notice.h5log.NoticeH5Log
import com.torvinor.module.notice.js.AnnounceImportantRedPointBridge
import com.torvinor.module.notice.js.AnnounceRedPointBridge
import com.torvinor.module.notice.js.AnnounceReqBridge
import com.torvinor.module.notice.js.CloseBridge
import com.torvinor.module.notice.utils.NetUtils
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.module.notice.view.ExWebView
import com.torvinor.support.basewebview.ProgressCallback
import com.torvinor.support.basewebview.WebViewChromeClient
import com.torvinor.support.basewebview.common.BaseWebClient
import com.torvinor.support.basewebview.h5log.WebviewH5Log
import com.torvinor.support.basewebview.h5log.WebviewType
import com.torvinor.support.basewebview.js.JsBridge
import com.torvinor.support.basewebview.js.JsFactory
import com.torvinor.support.basewebview.track.FPSTimer
import com.torvinor.support.basewebview.track.WebViewTracker
import com.landaRen.support.utils.RSAUtils
import com.landaRen.support.view.WebViewManager
import com.landaren.combo.MHYCombo
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.interf.INoticeModule
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.common.ComboNetClient
import org.json.JSONObject
import java.util.HashMap

class NoticeDialog(
    activity: Activity,
    private val url: String?,
    private var isShow: Boolean = true,
    private val announcementParams: Map<String, String>?,
    private val eventHandler: INoticeModule.IAnnouncementHandler?
) : BaseDialog(activity) {
    /**
     * Set by startAni after the first reveal so that later calls (from onPageFinished,
     * progressFinish, the runnable or reshow) never start a second animation.
     */
    var isAniShow = false

    /**
     * URLs that the page asked to be requested through announce_req while the dialog was not
     * showing; reshow requests each one and then clears the list.
     */
    val cacheReportUrlFromH5 = mutableListOf<String>()

    /**
     * Timings of the load flow: spinner after LOADING_TIME, reveal check WAIT_TIME later, then a
     * LONGEST_TIME timeout, so a page that never finishes is dismissed about 500 + 1000 + 15000 =
     * 16500 ms after onPageStarted.
     */
    companion object {
        const val ANI_TIME = 300L
        const val WAIT_TIME = 1000L
        const val LOADING_TIME = 500L
        const val LONGEST_TIME = 15000L
        // Names under which the bridges are registered in JsFactory in init and removed again in
        // onDetachedFromWindow.
        const val ANNOUNCE_REQUEST = "announceRequest"
        const val ANNOUNCE_RED_POINT = "announceRedPoint"
        const val ANNOUNCE_IMPORTANT_RED_POINT = "announceImportantRedPoint"
        const val CLOSE = "close"
        // Values of step, the state of the loading runnable; onPageStarted resets it to STEP_ONE.
        const val STEP_ONE = 1
        const val STEP_TWO = 2
        const val STEP_THREE = 3
        // Public key that RSAUtils.encryptByPublicKey uses to encrypt the login JSON placed in the
        // announcement cookie.
        const val PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArzCajZY2W4+t+96j9JM6\n" +
                    "os6RtMTappWyuE3Wc3OWE2mmsZA/fiKL2WGPAv+qhb25fzjQNGoxpziTF19KQp8u\n" +
                    "clL1/PhW/ofGdg2x81z/vxppvlMrrHweouY+wCOwl43LCCYDuf+4T1y2Q50oNf15\n" +
                    "BCTxbDQXh4xeH3uDwju8iAk6SLNZ4WPbCqx1FZfI+VZgLq6XB2HXa+M0ANBPTpMA\n" +
                    "UMxE+i8HjI/4l4L/GK5l+Fqq3oNx1ZxgwvEg3D77PMsCd1XmtX7C8U7vTPOGWDkq\n" +
                    "7XAmtDVRQp5RGw9EVvX5wGCf4DSrLhWZqQYrG85UvxSHUn+XnGeEljOfO150LLsT\n" +
                    "ewIDAQAB"
    }

    /**
     * Records that the page cleared the red point while the dialog was hidden, so that reshow can
     * send the "false" notification later.
     */
    var isDisMissRedPoint = false
    var isImportantRedPointDismissed = false

    val mMainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Written by the WebView client callbacks and read by the runnable and the progress callback,
     * and reset on each new page start.
     */
    @Volatile
    private var isPageFinsh = false

    @Volatile
    var isProgressFinish = false

    /**
     * Set by the error callbacks for fatal load failures; onPageFinished then no longer marks the
     * page ready and reshow refuses to show the dialog.
     */
    private var isError = false

    /**
     * One tracking id per dialog, shared by every WebViewTracker call and the FPSTimer so their
     * data line up.
     */
    val launchWebViewID: String = WebViewTracker.generateWebViewId()

    @JvmField
    var webViewTrackType = 1

    private val callback: Runnable
    private val webClient: BaseWebClient

    lateinit var webView: ExWebView

    var fpsTimer: FPSTimer? = null

    /**
     * Only the runnable and onPageStarted change this, and the finish checks read it to decide
     * whether they may reveal the page themselves.
     */
    @Volatile
    private var step = STEP_ONE

    init {
        // Posted first LOADING_TIME after onPageStarted; each step posts the next one through
        // setCallback, so at most one step is pending.
        callback = Runnable {
            if (step == STEP_ONE) {
                ProgressViewUtils.show(window)

                step = STEP_TWO
                setCallback(WAIT_TIME)

            } else if (step == STEP_TWO) {
                // After the spinner has shown for WAIT_TIME, reveal if both completion flags are
                // set; otherwise wait up to LONGEST_TIME, during which onPageFinished or
                // progressFinish can still reveal and cancel this runnable.
                if (isPageFinsh && isProgressFinish) {
                    startAni()
                } else {
                    step = STEP_THREE
                    setCallback(LONGEST_TIME)
                }
            } else if (step == STEP_THREE) {
                // Timeout reached: a toast only appears when the dialog is meant to be visible,
                // but the report and the dismissal happen in both cases.
                if (isShow) {
                    NoticeUtils.showToast("combo_notice_auth_key_failed")
                }
                val params = hashMapOf<String, String?>()
                params["notice_dialog_url"] = url
                params["dialog_is_show"] = "$isShow"
                NoticeH5Log.h5Report("notice_webview_load_over_time", params)
                ProgressViewUtils.hide(window)
                dismiss()
            }
        }
        webClient = object : BaseWebClient() {
            // Last URL that started loading; a repeated onPageStarted for the same URL returns
            // early, so the flags and the timer are not reset.
            var currentUrl: String? = null
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                ComboLog.d("onPageFinished:$url")
                val params = hashMapOf<String, String?>()
                params["url"] = url
                WebviewH5Log.h5Report(
                    "webview_client_callback_page_finished",
                    WebviewType.WEBVIEW_TYPE_NOTICE.webviewType,
                    params,
                    WebviewType.WEBVIEW_TYPE_NOTICE
                )
                // A page that had a fatal error still calls onPageFinished, so the return keeps it
                // from being counted as ready.
                if (isError) {
                    return
                }
                isPageFinsh = true
                // During STEP_TWO the pending runnable performs the reveal itself, so the spinner
                // stays for its full WAIT_TIME. In STEP_ONE or STEP_THREE the page is revealed at
                // once and the pending step is cancelled.
                if (step != STEP_TWO && isProgressFinish) {
                    mMainHandler.removeCallbacks(callback)
                    startAni()
                }
                WebViewTracker.performance(view, launchWebViewID, webViewTrackType)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                ComboLog.d("onPageStarted:$url")

                val params = hashMapOf<String, String?>()
                params["url"] = url
                WebviewH5Log.h5Report(
                    "webview_client_callback_page_started",
                    WebviewType.WEBVIEW_TYPE_NOTICE.webviewType,
                    params,
                    WebviewType.WEBVIEW_TYPE_NOTICE
                )

                if (url == currentUrl) {
                    return
                }
                ComboLog.d("onPageStarted1:$url")
                currentUrl = url

                // A new URL starts a fresh load cycle: the error and completion flags are cleared
                // and the step machine starts again from STEP_ONE.
                isError = false
                isProgressFinish = false
                isPageFinsh = false
                step = STEP_ONE

                super.onPageStarted(view, url, favicon)
                // Removing before posting keeps only one runnable queued, even when pages start
                // one after another.
                mMainHandler.removeCallbacks(callback)
                mMainHandler.postDelayed(callback, LOADING_TIME)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                val url = request?.url?.toString()
                val isNetworkAvailable = NetUtils.isNetworkAvailable(view?.context)
                ComboLog.w("onReceivedError:${request?.url},${request?.isForMainFrame},${isNetworkAvailable}")

                val params = hashMapOf<String, String?>()
                params["error_url"] = request?.url?.toString()
                params["network_ava"] = isNetworkAvailable.toString()
                // WebResourceError.getErrorCode and getDescription exist only from API 23, so
                // older devices report only the URL and the network state.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    params["error_code"] = error?.errorCode.toString()
                    params["error_description"] = error?.description?.toString()
                }
                WebviewH5Log.h5Report(
                    "webview_client_callback_received_error",
                    WebviewType.WEBVIEW_TYPE_NOTICE.webviewType,
                    params,
                    WebviewType.WEBVIEW_TYPE_NOTICE
                )

                // 无网络、主框架加载失败，或 bundle_/vendors_ 的 css/js 资源失败时视为加载错误
                if (!isNetworkAvailable || (request != null && request.isForMainFrame) || ((url?.endsWith(
                        "css"
                    ) == true || url?.endsWith("js") == true) && (url.contains("bundle_") || url.contains(
                        "vendors_"
                    )))
                ) {
                    // isError stays set until a different URL starts loading. When the dialog is
                    // not showing, as during preloading, only the flag is set, and reshow later
                    // refuses to open the dialog.
                    isError = true
                    if (isShowing) {
                        NoticeUtils.showToast("combo_notice_auth_key_failed")
                        mMainHandler.removeCallbacks(callback)
                        dismiss()
                    }
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                // Uses the same fatal-error rule as onReceivedError: for example, an HTTP 404 on
                // the main document or on a vendors_ script closes a visible dialog, while a
                // failing image is only reported.
                val url = request?.url?.toString()
                val isNetworkAvailable = NetUtils.isNetworkAvailable(view?.context)
                ComboLog.d("onReceivedHttpError:$request,$errorResponse")

                val params = hashMapOf<String, String?>()
                params["error_url"] = request?.url?.toString()
                params["network_ava"] = isNetworkAvailable.toString()
                params["error_code"] = errorResponse?.statusCode.toString()
                WebviewH5Log.h5Report(
                    "webview_client_callback_received_http_error",
                    WebviewType.WEBVIEW_TYPE_NOTICE.webviewType,
                    params,
                    WebviewType.WEBVIEW_TYPE_NOTICE
                )

                if (!isNetworkAvailable || (request != null && request.isForMainFrame) || ((url?.endsWith(
                        "css"
                    ) == true || url?.endsWith("js") == true) && (url.contains("bundle_") || url.contains(
                        "vendors_"
                    )))
                ) {
                    isError = true
                    if (isShowing) {
                        NoticeUtils.showToast("combo_notice_auth_key_failed")
                        mMainHandler.removeCallbacks(callback)
                        dismiss()
                    }
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                ComboLog.d("shouldOverrideUrlLoading url :$url")
                val params = hashMapOf<String, String?>()
                params["url"] = url
                WebviewH5Log.h5Report(
                    "webview_client_callback_should_override_url_loading",
                    WebviewType.WEBVIEW_TYPE_NOTICE.webviewType,
                    params,
                    WebviewType.WEBVIEW_TYPE_NOTICE
                )
                // URLs with the URL_KEY prefix are commands from the page. The event handler sees
                // each one, and the URI authority selects the action. Returning true stops the
                // WebView from navigating, while the other cases fall through to the base client.
                if (!TextUtils.isEmpty(url) && url!!.startsWith(URL_KEY)) {
                    eventHandler?.onEvent(url)
                    val uri: Uri = Uri.parse(url)
                    when (uri.authority) {
                        "close" -> {
                            dismiss()
                            return true
                        }
                        "remove_close" -> {
                        }
                        "load_url" -> {
                        }
                        "announce_req" -> {
                            // With the dialog visible the request is sent now and its response
                            // ignored; otherwise a non-empty URL is queued in cacheReportUrlFromH5
                            // for reshow.
                            val targetLoadUrl = uri.getQueryParameter("url")
                            if (isShowing && targetLoadUrl != null) {
                                ComboNetClient.default().requestUrl(targetLoadUrl)
                                    .enqueue(object : ComboResponseCallback<Any>() {})
                            } else {
                                if (!TextUtils.isEmpty(targetLoadUrl)) {
                                    cacheReportUrlFromH5.add(targetLoadUrl!!)
                                }
                            }
                            return true
                        }
                        "announcement_red_point" -> {
                            // The "state" query parameter, which may be null, goes to
                            // redPointChange, and only the exact string "false" counts as cleared.
                            val result = uri.getQueryParameter("state")
                            redPointChange(result)
                        }
                    }
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }

        prepareWindow()

        // Login data for the page: app and channel ids from the current config, plus open id and
        // token, or empty strings when there is no login data.
        val plainData = JSONObject().apply {
            put("app_id", ConfigCenter.currentConfig().appId)
            put("channel_id", ConfigCenter.currentConfig().channelId)
            val loginData = MHYCombo.accountModule()?.loginData
            put("open_id", loginData?.openId ?: "")
            put("combo_token", loginData?.token ?: "")
        }
        CookieManager.getInstance().setAcceptCookie(true)
        WebViewTracker.beforeWebViewClick(launchWebViewID, webViewTrackType)
        // Built with the application context, so the WebView does not hold the activity. It stays
        // GONE until startAni makes it visible.
        webView = ExWebView(activity.applicationContext, 2, "", webClient)
        WebViewTracker.webViewCreated(launchWebViewID, webViewTrackType)
        fpsTimer = FPSTimer(webView.webView, launchWebViewID, webViewTrackType)
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.visibility = View.GONE
        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        webView.layoutParams = layoutParams
        ComboLog.d("load url $url")
        setContentView(webView)

        // The encrypted JSON becomes the value of the announcement_combo_info cookie written
        // below.
        val base64 = RSAUtils.encryptByPublicKey(plainData.toString(), PUBLIC_KEY)
        // Remote WebView debugging is turned on only when the host app is built as debuggable.
        if ((activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        // The config area "os" selects which portal domain gets the cookie. It is written and
        // flushed before loadUrl, so the first request already carries it.
        if (ConfigCenter.currentConfig().area == "os") {
            syncCookie(".overseas-portal.example", arrayOf("announcement_combo_info=$base64"))
        } else {
            syncCookie(".portal.example", arrayOf("announcement_combo_info=$base64"))
        }

        // url is required here: a null URL throws before the chrome client or the bridges are set
        // up.
        webView.webView.loadUrl(url!!)

        val webviewClient = WebViewChromeClient(SDKConfig.instance.activity, webView.webView, WebviewType.WEBVIEW_TYPE_NOTICE, WebviewType.WEBVIEW_TYPE_NOTICE.webviewType)
        webviewClient.setProgressCallback(object : ProgressCallback {
            override fun onProgressChanged(view: WebView?, progress: Int) {
                ComboLog.d("onProgressChanged:$progress")
                // Progress of 70 counts as done once onPageFinished has fired; otherwise only 100
                // does. Example: onPageFinished, then progress 80, calls progressFinish; progress
                // 100 before the finish only sets the flag, and onPageFinished later reveals the
                // page.
                if (progress >= 70 && isPageFinsh) {
                    progressFinish()
                } else if (progress >= 100 && !isProgressFinish) {
                    progressFinish()
                }
            }
        })
        webviewClient.setVideoShowParentView(window?.decorView as ViewGroup)
        webView.webView.webChromeClient = webviewClient

        // Close and back actions from the ExWebView go through the same dismiss and history
        // handling as the dialog itself.
        webView.setAction(object : ExWebView.Action {
            override fun onClose() {
                dismiss()
            }

            override fun onBack() {
                onBackPressed()
            }
        })
        // These bridges receive this dialog so that page calls can change its red-point state,
        // make requests or close it.
        JsFactory.register(ANNOUNCE_REQUEST, AnnounceReqBridge(this, announcementParams))
        JsFactory.register(ANNOUNCE_RED_POINT, AnnounceRedPointBridge(this))
        JsFactory.register(ANNOUNCE_IMPORTANT_RED_POINT, AnnounceImportantRedPointBridge(this))

        JsFactory.register(CLOSE, CloseBridge(this))
        // Exposes the generic JsBridge to page scripts under the given interface name, and
        // JsFactory dispatches to the handlers registered above.
        webView.webView.addJavascriptInterface(
            JsBridge(
                webView.webView,
                WebviewType.WEBVIEW_TYPE_NOTICE,
                WebviewType.WEBVIEW_TYPE_NOTICE.webviewType
            ), "MiHoYoSDKInvoke"
        )
        setCanceledOnTouchOutside(false)
        hideSystemUI()
    }

    /**
     * The progress side of the readiness check: it applies the same STEP_TWO rule as
     * onPageFinished, so whichever of the two signals arrives last triggers the reveal.
     */
    private fun progressFinish() {
        isProgressFinish = true
        if (step != STEP_TWO && isPageFinsh) {
            mMainHandler.removeCallbacks(callback)
            startAni()
        }
    }


    /**
     * Posts without removing first, since only the runnable calls this while running and nothing
     * else is queued at that point.
     */
    private fun setCallback(time: Long) {
        mMainHandler.postDelayed(callback, time)
    }


    /**
     * flush persists the cookies so they are stored before the WebView sends its first request.
     */
    private fun syncCookie(originURL: String, cookies: Array<String>?) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        if (cookies != null && cookies.isNotEmpty()) {
            for (item in cookies.indices) {
                cookieManager.setCookie(originURL, cookies[item])
            }
        }
        cookieManager.flush()
    }

    /**
     * When isShow is false, which means a hidden preload, this returns before touching the spinner
     * or the timer, and reshow calls it again after setting isShow. A visible WebView means the
     * reveal already happened.
     */
    fun startAni() {
        ComboLog.d("startAni")
        if (!isShow) {
            return
        }
        if (webView.visibility == View.VISIBLE) {
            return
        }
        mMainHandler.removeCallbacks(callback)

        // The spinner is hidden and the pending step cancelled before the isAniShow check, so a
        // repeated call still clears the loading UI.
        ProgressViewUtils.hide(window)

        if (isAniShow) {
            return
        }

        if (NoticeModule.announcementShowWithoutAnimator) {
            webView.visibility = View.VISIBLE
        } else {
            // Over 300 ms the alpha goes from 0 to 1 and the scale from 0.9 to 1. The view becomes
            // VISIBLE only when the animation starts, so it is never shown at full opacity first.
            val alpha = ObjectAnimator.ofFloat(webView, "alpha", 0.0f, 1f)
            val scaleX = ObjectAnimator.ofFloat(webView, "scaleX", 0.9f, 1f)
            val scaleY = ObjectAnimator.ofFloat(webView, "scaleY", 0.9f, 1f)
            val animatorSet = AnimatorSet()
            animatorSet.duration = ANI_TIME
            animatorSet.playTogether(alpha, scaleX, scaleY)
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    webView.visibility = View.VISIBLE
                }
            })
            animatorSet.start()
        }
        isAniShow = true
    }


    /**
     * The window is not focusable while super.show adds it and hideSystemUI runs, and becomes
     * focusable only afterwards. The FPS timer and the watermark start with each show.
     */
    override fun show() {
        val window = window
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        super.show()
        hideSystemUI()
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        fpsTimer?.startTimer()
        window?.run {
            ComboInternal.waterMarkModuleInternal()?.coverWaterMark(this)
        }
    }

    /**
     * Stops the FPS timer, which show starts again on reshow.
     */
    override fun dismiss() {
        super.dismiss()
        fpsTimer?.closeTimer()
    }

    /**
     * "false" while visible notifies at once; while hidden it is only recorded for reshow. Any
     * other value, including null, notifies "true" at once. Every change is reported with the
     * current dialog state.
     */
    fun redPointChange(state: String?) {
        if ("false" == state) {
            if (isShowing) {
                InvokeNotify.notify("notice_red_point", "false")
            } else {
                isDisMissRedPoint = true
            }
        } else {
            InvokeNotify.notify("notice_red_point", "true")
        }
        val params: MutableMap<String, String?> = HashMap()
        params["notice_dialog_url"] = url
        params["dialog_is_showing"] = "$isShowing"
        params["dialog_is_dismiss_red_point"] = "$isDisMissRedPoint"
        params["dialog_red_point_change_state"] = state
        NoticeH5Log.h5Report("notice_red_point_change", params)
    }

    /**
     * Same rules as redPointChange, applied to the important red point and its own flag and
     * notification key.
     */
    fun importantRedPointStateChange(state: String?) {
        if ("false" == state) {
            if (isShowing) {
                InvokeNotify.notify("notice_important_red_point", "false")
            } else {
                isImportantRedPointDismissed = true
            }
        } else {
            InvokeNotify.notify("notice_important_red_point", "true")
        }

        val params = mutableMapOf<String, String?>()
        params["notice_dialog_url"] = url
        params["dialog_is_showing"] = "$isShowing"
        params["dialog_is_dismiss_important_red_point"] = "$isImportantRedPointDismissed"
        params["dialog_important_red_point_change_state"] = state
        NoticeH5Log.h5Report("notice_important_red_point_change", params)
    }

    /**
     * Opens a preloaded dialog. Stored red-point notifications are replayed and queued report URLs
     * requested before show. If loading already finished, the page is revealed here; otherwise the
     * pending load callbacks do it.
     */
    fun reshow() {
        if (isError) {
            ComboLog.d("load cache login url failed")
            return
        }
        isShow = true
        if (isDisMissRedPoint) {
            InvokeNotify.notify("notice_red_point", "false")
        }
        if (isImportantRedPointDismissed) {
            InvokeNotify.notify("notice_important_red_point", "false")
        }
        if (cacheReportUrlFromH5.isNotEmpty()) {
            for (url in cacheReportUrlFromH5) {
                ComboNetClient.default().requestUrl(url).enqueue(object : ComboResponseCallback<Any>() {})
            }
            cacheReportUrlFromH5.clear()
        }
        show()

        if (isPageFinsh && isProgressFinish) {
            startAni()
        }
    }

    override fun onBackPressed() {
        // Goes back through the page history while there is any, and only closes the dialog at the
        // first page.
        if (webView.webView.canGoBack()) {
            webView.hideCover()
            webView.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Teardown: cancels the pending step, removes this dialog from NoticeHandler's cache and the
     * bridges from JsFactory, destroys the WebView and notifies each announcement listener of the
     * close.
     */
    override fun onDetachedFromWindow() {
        ProgressViewUtils.hide(window)
        super.onDetachedFromWindow()
        mMainHandler.removeCallbacks(callback)
        if (NoticeHandler.instance.dialogCache.keys.contains(this)) {
            NoticeHandler.instance.dialogCache.remove(this)
        }

        JsFactory.remove(ANNOUNCE_REQUEST)
        JsFactory.remove(ANNOUNCE_RED_POINT)
        JsFactory.remove(ANNOUNCE_IMPORTANT_RED_POINT)
        JsFactory.remove(CLOSE)
        InvokeNotify.notify("uniwebview", "uniwebview://close")
        WebViewManager.getInstance().onDestroy(webView.webView)
        NoticeModule.onAnnouncementEvents.forEach {
            it.onClose()
        }
    }

    /**
     * Removes the watermark that show added, so each show and stop pair adds and removes it once.
     */
    override fun onStop() {
        super.onStop()
        window?.run {
            ComboInternal.waterMarkModuleInternal()?.removeWaterMark(this)
        }
    }
}
