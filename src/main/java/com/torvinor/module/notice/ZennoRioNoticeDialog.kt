/*
 * Shows a notice web page full screen in its own activity and reveals it with a fade-and-scale
 * animation. The page appears once it has both finished loading and reached enough progress. If
 * loading fails or takes too long, the activity shows a toast and closes. A runnable posted on the
 * main handler walks through three steps: wait, show a progress view, then give up. Meanwhile the
 * web client and the progress callback set the isPageFinsh and isProgressFinish flags, and they
 * call startAni early when both are true outside step two.
 */
package com.torvinor.module.notice

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity

import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.module.notice.utils.NetUtils
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.module.notice.view.ExWebView
import com.torvinor.support.basewebview.WebViewChromeClient
import com.landaRen.support.view.WebViewManager
import com.landaren.zennorio.commonlib.web.PritaRioActivity

import g9.c_2

import java.io.IOException

import n5.d0_2

/**
 * The page address arrives as the KEY_INTENT_URL extra, which show puts into the launching intent.
 */
class ZennoRioNoticeDialog : AppCompatActivity() {
    lateinit var webView: ExWebView
    val mMainHandler = Handler(Looper.getMainLooper())

    private val webClient = object : BaseWebClient() {
        // URL of the last load that onPageStarted accepted; a repeated start for the same URL
        // returns early, so the loading flags are not reset a second time.
        var currentUrl : String? = null
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)

            val errorUrl: String? = request?.url?.toString()
            val isNetworkAvailable = NetUtils.isNetworkAvailable(view?.context)

            c_2.d.d("onReceivedError:" + request?.url + "," + request?.isForMainFrame + "," + isNetworkAvailable)
            // Fails the whole notice when there is no network, when the main frame itself failed,
            // or when a .css or .js URL containing bundle_ or vendors_ failed. For example, a
            // failing ".../vendors_app.js" closes the dialog, while a failing image with the
            // network up is ignored.
            if (!isNetworkAvailable || request != null && request.isForMainFrame || ((errorUrl != null && errorUrl.endsWith("css") || errorUrl != null && errorUrl.endsWith("js")) && (errorUrl?.contains("bundle_") == true || errorUrl?.contains("vendors_") == true))) {
                // Setting isError makes onPageFinished return before marking the page finished, so
                // a failed page is never revealed.
                isError = true
                if (!isFinishing) {
                    NoticeUtils.showToast("combo_notice_auth_key_failed")
                    // Cancels the pending step so the timer cannot later show the progress view or
                    // a second toast for a closing activity.
                    mMainHandler.removeCallbacks(callback)
                    finish()
                }
            }
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            val errorUrl: String? = request?.url?.toString()
            val isNetworkAvailable = NetUtils.isNetworkAvailable(view?.context)

            c_2.d.a("onReceivedHttpError:" + request.toString() + "," + errorResponse.toString())
            // Same rule as onReceivedError, here applied to responses with an HTTP error status;
            // this method does not call super.
            if (!isNetworkAvailable || request != null && request.isForMainFrame || ((errorUrl != null && errorUrl.endsWith("css") || errorUrl != null && errorUrl.endsWith("js")) && (errorUrl?.contains("bundle_") == true || errorUrl?.contains("vendors_") == true))) {
                isError = true
                if (!isFinishing) {
                    NoticeUtils.showToast("combo_notice_auth_key_failed")
                    mMainHandler.removeCallbacks(callback)
                    finish()
                }
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            c_2.d.a("onPageStarted:" + url.toString())
            if(url == currentUrl){
                return
            }
            c_2.d.a("onPageStarted1:" + url.toString())
            currentUrl = url
            // A new page must report both finish signals again before it can be revealed.
            isError = false
            isProgressFinish = false
            isPageFinsh = false
            super.onPageStarted(view, url, favicon)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            c_2.d.a("shouldOverrideUrlLoading url :$url")
            if (url.isNullOrEmpty()) {
                return super.shouldOverrideUrlLoading(view, url)
            }
            // Links outside the BaseWebClient.URL_KEY scheme open in PritaRioActivity instead
            // of this WebView. Links inside the scheme are commands selected by the URI authority.
            if (!url.startsWith(BaseWebClient.URL_KEY)) {
                PritaRioActivity.t.e(this@ZennoRioNoticeDialog, url)
                return true
            }

            val uri = Uri.parse(url)
            // The URI authority picks the command; "gamegoto" and unknown authorities fall through
            // to the default handling.
            when (uri.authority) {
                "close" -> {
                    finish()
                    return true
                }
                "remove_close" -> {
                    webView.hideClose()
                    return true
                }
                "gamegoto" -> {
                }
                "open_url" -> {
                    // Hands the url query value to any activity that can VIEW it. The link is
                    // consumed even when the parameter is missing or no activity resolves.
                    uri.getQueryParameter("url")?.let { query ->
                        val intent = Intent()
                        intent.action = "android.intent.action.VIEW"
                        intent.data = Uri.parse(query)
                        if (intent.resolveActivity(packageManager) != null) {
                            startActivity(intent)
                        } else {
                            c_2.d.a("can not open url: $uri")
                        }
                    }
                    return true
                }
                "load_url" -> {
                    // Opens the url query value in PritaRioActivity and consumes the link.
                    uri.getQueryParameter("url")?.let { query ->
                        PritaRioActivity.t.e(this@ZennoRioNoticeDialog, query)
                    }
                    return true
                }
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            // Adds a style that declares a font loaded from zh-cn.ttf and forces it on every
            // element. This runs before the isError check, so failed pages get it too.
            view?.evaluateJavascript(
                """javascript:!function(){s=document.createElement('style');s.innerHTML="@font-face{font-family:androidFont;src:url('****/zh-cn.ttf');}*{font-family:androidFont !important;}";document.getElementsByTagName('head')[0].appendChild(s);document.getElementsByTagName('body')[0].style.fontFamily = "androidFont";}()""",
                null
            )

            super.onPageFinished(view, url)
            c_2.d.a("onPageFinished:" + url.toString())
            if (isError) {
                return
            }
            isPageFinsh = true
            // During step two the runnable makes the reveal decision itself. Before the page
            // counts as finished, the progress callback still has to arrive.
            if (step == 2 || !isProgressFinish) {
                return
            }
            // Both signals are in outside step two, so the timer is cancelled and the page is
            // shown now.
            mMainHandler.removeCallbacks(callback)
            startAni()
        }

        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            // Starts from the default response and replaces it only for the font request.
            var webResourceResponse = super.shouldInterceptRequest(view, request)
            request?.url?.toString()?.let {
                if (it.contains("zh-cn.ttf")) {
                    try {
                        // Serves the font from the app's assets; if opening the asset throws
                        // IOException, the default response is kept.
                        webResourceResponse = WebResourceResponse("application/x-font-ttf","UTF8", this@ZennoRioNoticeDialog.assets.open("zh-cn.ttf"))
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
            return webResourceResponse
        }

    }
    /**
     * Set by progressFinish; marked volatile like isPageFinsh and step.
     */
    @Volatile
    var isProgressFinish = false
    @Volatile
    private var isPageFinsh = false
    private var isError = false
    /**
     * Stays true after the first reveal, so later startAni calls do not replay the animation.
     */
    var isAniShow = false

    /**
     * Current stage of the timer runnable; only that runnable advances it.
     */
    @Volatile
    private var step = STEP_ONE

    /**
     * Timeline from onCreate: at 500 ms the progress view appears and step becomes two. At 1500 ms
     * the page is shown if ready; otherwise step becomes three. At 16500 ms the activity gives up
     * with a toast.
     */
    private val callback = Runnable {
        if (step == STEP_ONE) {
            ProgressViewUtils.show(window)
            step = STEP_TWO
            setCallback(WAIT_TIME)
        } else if (step == STEP_TWO) {
            // Reveals the page only when both the page-finished and progress signals have arrived.
            if (isPageFinsh && isProgressFinish) {
                startAni()
            } else {
                step = STEP_THREE
                setCallback(LONGEST_TIME)
            }
        } else if (step == STEP_THREE) {
            // Loading took too long, so the activity reports failure, hides the progress view and
            // closes.
            NoticeUtils.showToast("combo_notice_auth_key_failed")
            ProgressViewUtils.hide(window)
            finish()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        val announcementUrl = intent.getStringExtra(KEY_INTENT_URL)
        // Without a URL nothing is built or loaded and no timer is posted.
        announcementUrl ?: return
        // Kept GONE until startAni, so a half-loaded page is never visible.
        webView = ExWebView(this.applicationContext, WebView.LAYER_TYPE_HARDWARE, "", webClient)
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.visibility = View.GONE
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webView.layoutParams = params
        c_2.d.a("load url $announcementUrl")
        setContentView(webView)

        webView.webView.loadUrl(announcementUrl)
        val videoEnabledWebChormeClient = WebViewChromeClient(
            this,
            webView.webView
        )
        // Progress of at least 70 counts only if the page has already finished. Otherwise only 100
        // counts, and only once. For example, 80 before onPageFinished does nothing, while 100
        // does.
        videoEnabledWebChormeClient.setProgressCallback { _, progress ->
            c_2.d.a("onProgressChanged:$progress")
            if (progress >= 70 && isPageFinsh) {
                progressFinish()
            } else if (progress >= 100 && !isProgressFinish) {
                progressFinish()
            }

        }

        videoEnabledWebChormeClient.setVideoShowParentView(
            window?.decorView as ViewGroup
        )
        webView.webView.setWebChromeClient(videoEnabledWebChormeClient)
        // Keeps the default user agent and appends a fixed suffix to it.
        webView.webView.getSettings().setUserAgentString(webView.webView.getSettings().getUserAgentString() + " miHoYoCGhk4e")
        // The view's close action finishes the activity, and its back action goes through
        // onBackPressed.
        webView.setAction(object : ExWebView.Action {
            override fun onClose() {
                finish()
            }

            override fun onBack() {
                onBackPressed()
            }
        })
        hideSystemUI()
        // Restarts the step machine, and removes any earlier post so only one timer chain runs.
        step = STEP_ONE
        mMainHandler.removeCallbacks(callback)
        mMainHandler.postDelayed(callback, 500)
    }

    /**
     * Hides the progress view on every call, even when the page is already showing.
     */
    fun startAni() {
        c_2.d.a("startAni")
        ProgressViewUtils.hide(window)
        if (webView.visibility == View.VISIBLE) {
            return
        }
        mMainHandler.removeCallbacks(callback)
        if (isAniShow) {
            return
        }
        // Fades from transparent to opaque and grows from 90% to full size, all over ANI_TIME (300
        // ms).
        val alpha = ObjectAnimator.ofFloat(webView, "alpha", 0f, 1f)
        val scaleX = ObjectAnimator.ofFloat(webView, "scaleX", 0.9f, 1f)
        val scaleY = ObjectAnimator.ofFloat(webView, "scaleY", 0.9f, 1f)
        val animationSet = AnimatorSet()
        animationSet.duration = ANI_TIME
        animationSet.playTogether(alpha, scaleX, scaleY)
        animationSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                // The view is GONE until here, so it is made visible as the animation begins, not
                // when it ends.
                webView.visibility = View.VISIBLE
            }
        })
        animationSet.start()
        isAniShow = true
        // Runs once per reveal, after the animation has been started.
        d0_2.b.a(OnNoticeLoadFinish())

    }

    /**
     * Enters sticky immersive full screen with layouts drawn under the hidden bars.
     */
    private fun hideSystemUI() {
        val window = window
        val decorView = window!!.decorView
        val flags = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        c_2.d.a("hideSystemUI flags : $flags")
        decorView.systemUiVisibility = flags
        // Reapplies the same flags whenever the system changes them, so the bars hide again after
        // the user reveals them.
        decorView.setOnSystemUiVisibilityChangeListener {
            decorView.systemUiVisibility = flags
        }
        // Transparent bar colours keep the transparent WebView background from showing coloured
        // strips.
        getWindow().statusBarColor = Color.TRANSPARENT
        getWindow().navigationBarColor = Color.TRANSPARENT
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT_WATCH)
    private fun prepareWindow() {
        c_2.d.a("Preparing window layout for web view dialog.")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val controlCenterWindowAttributes = window?.attributes
            val initialWindowLayoutIntervalCutoutMode = controlCenterWindowAttributes?.layoutInDisplayCutoutMode
            val reflectWindowAttributes = window?.attributes
            reflectWindowAttributes?.layoutInDisplayCutoutMode = initialWindowLayoutIntervalCutoutMode!!
            window?.attributes = reflectWindowAttributes

            // 检查是否是刘海屏
            if (initialWindowLayoutIntervalCutoutMode == 1 && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                window?.decorView?.post {
                    val cutout = window?.decorView?.rootWindowInsets?.displayCutout
                    if (cutout == null) {
                        c_2.d.d("cutout==null, is not notch screen")
                    }
                }
            }
        }
    }

    /**
     * Records the progress signal; in step two, or before the page finishes, the reveal is left to
     * the runnable or to onPageFinished.
     */
    private fun progressFinish() {
        isProgressFinish = true
        if (step == STEP_TWO || !isPageFinsh) {
            return
        }
        mMainHandler.removeCallbacks(callback)
        startAni()

    }

    /**
     * Adds one more delayed run of the same runnable; callers rely on the earlier run having
     * already fired or been removed.
     */
    private fun setCallback(timeMillis: Long) {
        mMainHandler.postDelayed(callback, timeMillis)
    }

    override fun finish() {
        super.finish()
        // Passing zero for both animations makes the activity close without a transition.
        overridePendingTransition(0, 0)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Applies the full-screen flags again once the window exists.
        hideSystemUI()
    }

    override fun onBackPressed() {
        // Steps back through the WebView history before leaving; hideCover is called first on each
        // step back.
        if (webView.webView.canGoBack()) {
            webView.hideCover()
            webView.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDetachedFromWindow() {
        ProgressViewUtils.hide(window)
        super.onDetachedFromWindow()
        // Removing the callback stops a queued step from showing a toast or progress view after
        // the window is gone.
        mMainHandler.removeCallbacks(callback)
        // Hands the inner WebView to WebViewManager for teardown.
        WebViewManager.getInstance().onDestroy(webView.webView)
    }

    companion object {
        @SuppressLint("NewApi")
        fun show(context: Context, url: String) {
            context.startActivity(Intent(context,ZennoRioNoticeDialog::class.java).also(){
                it.putExtra(KEY_INTENT_URL,url)
            })
        }

        const val KEY_INTENT_URL = "key_intent_announcement_url"
        /**
         * WAIT_TIME is the check after the progress view appears, LONGEST_TIME is the extra wait
         * before giving up, and ANI_TIME is the reveal animation length.
         */
        const val WAIT_TIME = 1000L
        const val LONGEST_TIME = 15000L
        const val ANI_TIME = 300L
        const val LOADING_TIME = 500L


        const val ANNOUNCE_RED_POINT = "announceRedPoint"
        const val ANNOUNCE_REQUEST = "announceRequest"
        const val CLOSE = "close"

        /**
         * Values the step field takes, in the order the runnable moves through them.
         */
        const val STEP_ONE = 1
        const val STEP_TWO = 2
        const val STEP_THREE = 3
    }
}
