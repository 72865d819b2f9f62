/*
 * A singleton creates WebViews on the application context and applies a shared set of settings to
 * each. getWebView returns a new configured WebView on every call. The caller owns it and can
 * release it with onDestroy. init creates a throwaway WebView, loads about:blank, and destroys it
 * once that page finishes.
 */
package com.torvinor.module.ua.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.landaRen.support.utils.LogUtils

class WebViewHolder private constructor() {

    companion object {
        /**
         * Refers to Holder.holder, which is created when Holder is first initialized.
         */
        val instance: WebViewHolder = Holder.holder
    }

    object Holder {
        val holder: WebViewHolder = WebViewHolder()
    }

    fun getWebView(context: Context): WebView {
        LogUtils.d("getWebView thread:" + Thread.currentThread())
        // Using applicationContext keeps the WebView from holding a reference to an Activity.
        return initSetting(WebView(context.applicationContext))
    }

    fun init(context: Context) {
        val webView = initSetting(WebView(context.applicationContext))
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Destroys the captured webView after its only load, about:blank, finishes.
                onDestroy(webView)
            }
        }
        webView.loadUrl("about:blank")
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun initSetting(webView: WebView): WebView {
        // run makes these assignments apply to WebSettings. The CookieManager call is
        // process-wide, not tied to this view.
        webView.settings.run {
            javaScriptEnabled = true
            //是否加载图片
            blockNetworkImage = false
            //是否使用wideViewPort
            useWideViewPort = true
            loadWithOverviewMode = true
            //是否保存表格数据
            saveFormData = true
            //是否记住密码
            savePassword = true
            //接受 Cookie
            CookieManager.getInstance().setAcceptCookie(true)
            //支持多窗口
            setSupportMultipleWindows(true)
            //开启 database storage API 功能
            databaseEnabled = true
            //开启 DOM storage API 功能
            domStorageEnabled = true
            //设置支持插件
            pluginState = WebSettings.PluginState.ON_DEMAND

            // mixedContentMode only exists from API 21, so older devices skip this line.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
        }
        return webView
    }

    fun onDestroy(view: WebView?) {
        view?.run {
            // Stops loading and detaches child views first, so destroy runs last.
            stopLoading()
            removeAllViews()
            destroy()
        }
    }

}
