/*
 * Shows one agreement page full screen in an ExWebView, choosing the page from the intent.
 * onCreate sets the theme before super.onCreate, styles the window and loads either an intent URL
 * or one built by UADomain from UAContext values. It then calls LiuHaiScreenUtils.deal and
 * prepareWindow, which restyles the window and, on API 28+, may install an insets listener that
 * calls adaptLiuhai. onWindowFocusChanged reapplies immersive flags on every focus change.
 */
package com.torvinor.module.ua

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.DisplayCutout
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.annotation.RequiresApi
import com.torvinor.framework.base.SDKConfig
import com.torvinor.module.ua.constants.IntentConst
import com.torvinor.module.ua.constants.UADomain
import com.torvinor.module.ua.view.ExWebView
import com.torvinor.support.base.BaseLifeCyleActivity
import com.landaRen.support.utils.ScreenUtils
import com.torvinor.support.basewebview.common.view.BaseContentWebView
import com.landaRen.support.utils.LiuHaiScreenUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.StatusBarUtils
import com.landaRen.support.utils.Tools

class WebActivity : BaseLifeCyleActivity() {

    /**
     * Grows the navigation bar by the cutout's top safe inset and pads its content down by the
     * same amount, queued with post. For example, if getPx returns 264 and safeInsetTop is 80, the
     * bar becomes 344 tall with 80 of top padding.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    private fun adaptLiuhai(webview: BaseContentWebView, cutout: DisplayCutout) {
        webview.navigationBar.post {
            webview.navigationBar.layoutParams.height = ScreenUtils.getPx(this@WebActivity
                    , 88) + cutout.safeInsetTop;
            webview.navigationBar.setPadding(0, cutout.safeInsetTop, 0, 0)
        }
    }

    private fun loadTheme() {
        if (intent != null) {
            setTheme(android.R.style.Theme_NoTitleBar_Fullscreen)
        } else {
            setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
        }
    }

    /**
     * Runs last in onCreate, so ADJUST_NOTHING here replaces the ADJUST_RESIZE set there, and this
     * transparent ColorDrawable replaces the earlier background.
     */
    private fun prepareWindow(webview: BaseContentWebView) {
        LogUtils.d("Preparing window layout for WebActivity.")
        window.setBackgroundDrawable(
            ColorDrawable(0)
        )
        // Lets touches outside this window's bounds go to windows behind it.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val layoutInDisplayCutoutMode = window.attributes.layoutInDisplayCutoutMode
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode
            window.attributes = lp
            // Checks the orientation of SDKConfig's activity, not this one; the listener is only
            // installed when that activity is portrait.
            if (SDKConfig.instance.activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                window.decorView.setOnApplyWindowInsetsListener { view, insets ->
                    val cutout = insets.displayCutout

                    // cutout is null when there is no notch
                    if (cutout == null) {
                        LogUtils.e("cutout==null, is not notch screen")
                    } else {
                        val boundingRects = cutout.boundingRects
                        // Only a cutout with at least one bounding rectangle resizes the bar; an
                        // empty list is just logged.
                        if (boundingRects != null && boundingRects.isNotEmpty()) {
                            for (rect in boundingRects) {
                                adaptLiuhai(webview, cutout)
                            }
                        } else {
                            LogUtils.d("不支持刘海")
                        }
                    }
                    insets
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate so it is in place when the window is
        // created.
        loadTheme()
        super.onCreate(savedInstanceState)
        // Must come before setContentView, since the platform rejects feature requests once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        //  隐藏标题栏
        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.setWindowAnimations(android.R.style.Animation_Dialog)
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        // Any touch on the decor view hides the keyboard and is reported as consumed.
        window.decorView.setOnTouchListener { _, _ ->
            Tools.hideKeyboard(this@WebActivity)
            true
        }
        StatusBarUtils.setTransparent(this)
        // Defaults to 1, the user agreement in UADomain; type 3 loads the intent's marketing URL,
        // and nothing loads if that extra is missing.
        val type = intent.getIntExtra(IntentConst.AGREEMENT_TYPE, 1)
        val view: BaseContentWebView = ExWebView(this, "")
        setContentView(view)
        if (type == 3) {
            val url = intent.getStringExtra(IntentConst.MARKETING_AGREEMENT_URL)
            if (url != null) {
                view.webView.loadUrl(url)
            }
        } else {
            view.webView.loadUrl(
                UADomain.getAgreementUrl(
                    type,
                    UAContext.appId,
                    UAContext.language,
                    UAContext.channelId.toString().run { ifEmpty { "0.0.0" } },
                    UAContext.getGameBiz()
                )
            )
        }

        LiuHaiScreenUtils.deal(this, true)
        prepareWindow(view)
    }

    /**
     * Hides status and navigation bars each time focus changes; sticky mode lets bars swiped into
     * view hide again.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }
}
