/*
 * The progress callback, window callback and video parent are fields set after construction. Each
 * override falls back to WebChromeClient's default, or refuses, when its field is unset.
 * customView and customViewCallback hold the full-screen state together: onShowCustomView fills
 * them and hides the web view, onHideCustomView clears them and shows it again, and
 * isVideoFullscreen reads that state.
 */
package com.torvinor.support.basewebview

import android.app.Activity
import android.app.AlertDialog
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.torvinor.support.basewebview.h5log.WebviewH5Log
import com.torvinor.support.basewebview.h5log.WebviewType

/**
 * Chrome client of the SDK web pages: hands each loading progress to the progress callback,
 * shows a page's full-screen video over the given parent view (the dialog's or activity's
 * decor view) until the page leaves full screen, and shows the page's alerts over the activity,
 * since the web view itself is built on the application context.
 */
class WebViewChromeClient(
    private val activity: Activity?,
    private val webView: WebView,
    private val type: WebviewType?,
    private val webViewKey: String?
) : WebChromeClient() {

    private var progressCallback: ProgressCallback? = null
    /**
     * This must be set before a page asks for full screen, because while it is null each video
     * request is refused at once.
     */
    private var videoShowParentView: ViewGroup? = null
    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null
    private var windowCallback: WindowCallback? = null

    /** Pages that open or close a window (window.open, window.close) are handed to the host. */
    interface WindowCallback {
        fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean

        fun onCloseWindow(window: WebView)
    }

    fun setProgressCallback(callback: ProgressCallback?) {
        progressCallback = callback
    }

    fun setWindowCallback(callback: WindowCallback?) {
        windowCallback = callback
    }

    fun isVideoFullscreen(): Boolean = customView != null

    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        val callback = windowCallback
        // With no host callback or a missing argument, the default is used, which returns false
        // and opens no window.
        if (callback == null || view == null || resultMsg == null) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
        }
        return callback.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
    }

    override fun onCloseWindow(window: WebView?) {
        super.onCloseWindow(window)
        if (window != null) {
            windowCallback?.onCloseWindow(window)
        }
    }

    fun setVideoShowParentView(parent: ViewGroup?) {
        videoShowParentView = parent
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        progressCallback?.onProgressChanged(view, newProgress)
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        val parent = videoShowParentView
        // A refused request still calls onCustomViewHidden, so the web view knows no custom view
        // is shown.
        if (view == null || parent == null) {
            callback?.onCustomViewHidden()
            return
        }
        // A new request while a video is already shown first tears down the old view, so the
        // parent holds at most one custom view from this client.
        if (customView != null) {
            onHideCustomView()
        }
        customView = view
        customViewCallback = callback
        parent.addView(
            view,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        // INVISIBLE rather than GONE keeps the web view's layout size while the video covers it.
        webView.visibility = View.INVISIBLE
        WebviewH5Log.h5Report("webview_chrome_show_custom_view", webViewKey, null, type)
    }

    override fun onHideCustomView() {
        // Returns at once when nothing is shown, so a second call does nothing.
        val view = customView ?: return
        videoShowParentView?.removeView(view)
        customView = null
        webView.visibility = View.VISIBLE
        // The callback is told only after the view is removed and the web view is visible again,
        // then dropped so that it runs once.
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
        WebviewH5Log.h5Report("webview_chrome_hide_custom_view", webViewKey, null, type)
    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        val host = activity
        // With no activity, or one that is finishing, the default returns false and the web view
        // handles the alert itself.
        if (host == null || host.isFinishing) {
            return super.onJsAlert(view, url, message, result)
        }
        AlertDialog.Builder(host)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> result?.confirm() }
            .setOnCancelListener { result?.cancel() }
            .show()
        // True means the alert is handled here, and the page waits until OK confirms the result or
        // a back press or outside tap cancels it.
        return true
    }
}
