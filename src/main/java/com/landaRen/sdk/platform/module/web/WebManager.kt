package com.landaRen.sdk.platform.module.web

import android.app.Dialog
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.sdk.platform.config.MDKConfig
import com.torvinor.openapi.ComboApplication

/**
 * Shows the account SDK's web pages (agreements, forget password, user centre, bind pages) in a
 * full-screen page over the current activity, with the title on top.
 */
class WebManager private constructor() {

    /**
     * Loads url. data, when not empty, is loaded as the page's HTML instead; client, when given,
     * handles the page's navigation (the URL-scheme clients answer the SDK flows); type names the
     * page's use (1 info, 2 agreement, 6 bind, 7 verify) and title is shown above it; onClose, when
     * given, is told when the page closes.
     */
    @JvmOverloads
    fun load(url: String?, data: String?, client: WebViewClient?, type: Int, title: String?, showBack: Boolean = true, onClose: (() -> Unit)? = null) {
        val activity = ComboApplication.getCurrentActivity() ?: MDKConfig.getInstance().activity ?: return
        activity.runOnUiThread {
            val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
            val root = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
            val header = TextView(activity).apply {
                text = title ?: ""
                textSize = 18f
                setPadding(32, 24, 32, 24)
                if (showBack) setOnClickListener { dialog.dismiss() }
            }
            val web = WebView(activity)
            web.settings.javaScriptEnabled = true
            web.webViewClient = client ?: WebViewClient()
            root.addView(header, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            root.addView(web, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            dialog.setContentView(root)
            dialog.setOnDismissListener { web.destroy(); onClose?.invoke() }
            if (!data.isNullOrEmpty()) {
                web.loadDataWithBaseURL(url, data, "text/html", "utf-8", null)
            } else if (!url.isNullOrEmpty()) {
                web.loadUrl(url)
            }
            dialog.show()
        }
    }

    companion object {
        private val instance = WebManager()

        @JvmStatic
        fun getInstance(): WebManager = instance
    }
}
