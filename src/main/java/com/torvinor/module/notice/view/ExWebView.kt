package com.torvinor.module.notice.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import com.torvinor.module.notice.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.view.WebViewManager

/**
 * The notice page's container: a web view (from WebViewManager, on the application context)
 * filling the view, with the notice back button at the top left and the close button at the top
 * right, which hand their clicks to the Action. The page may load url at once, when one is given.
 */
@SuppressLint("ViewConstructor")
class ExWebView(
    context: Context,
    layerType: Int,
    url: String,
    webViewClient: WebViewClient
) : FrameLayout(context) {

    interface Action {
        fun onClose()
        fun onBack()
    }

    val webView: WebView = WebViewManager.getInstance().getWebView(context)

    private var action: Action? = null

    init {
        webView.setLayerType(layerType, null)
        webView.setBackgroundColor(0)
        webView.webViewClient = webViewClient
        addView(webView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        addView(createButton(Icon.WEB_BACK, Icon.WEB_BACK_PRESSED, Gravity.TOP or Gravity.START) {
            action?.onBack()
        })
        addView(createButton(Icon.WEB_CLOSE, Icon.WEB_CLOSE_PRESSED, Gravity.TOP or Gravity.END) {
            action?.onClose()
        })

        if (url.isNotEmpty()) {
            webView.loadUrl(url)
        }
    }

    private fun createButton(normal: String, pressed: String, gravity: Int, onClick: () -> Unit): ImageView {
        val size = ScreenUtils.getDesignPx(context, 64)
        val margin = ScreenUtils.getDesignPx(context, 24)
        return ImageView(context).apply {
            layoutParams = LayoutParams(size, size, gravity).apply { setMargins(margin, margin, margin, margin) }
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageDrawable(
                DrawableUtils.newClickedDrawable(
                    DrawableUtils.getDrawable(context, Icon.getIconPath(normal), size, size),
                    DrawableUtils.getDrawable(context, Icon.getIconPath(pressed), size, size)
                )
            )
            setOnClickListener { onClick() }
        }
    }

    fun setAction(action: Action) {
        this.action = action
    }

    /**
     * Drops what covers the page before it goes back in its history. The notice page reports its
     * own load failures (the dialog closes on them), so no error cover is laid over it here: only
     * the web view has to be shown again.
     */
    fun hideCover() {
        webView.visibility = VISIBLE
    }
}
