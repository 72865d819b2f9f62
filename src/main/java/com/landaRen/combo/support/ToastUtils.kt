package com.landaren.combo.support

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.TextView
import android.widget.Toast
import com.torvinor.openapi.ComboApplication

/**
 * Toasts of the SDKs, shown on the main thread with the application context that the SDK handed
 * over at init (updateFont) or with the call, else the combo application's context.
 */
object ToastUtils {
    private const val TIME_LIMIT_MS = 2000L
    private val handler = Handler(Looper.getMainLooper())
    private var typeface: Typeface? = null
    private var appContext: Context? = null
    private var lastText: String? = null
    private var lastTime = 0L

    private fun post(context: Context?, text: String?, duration: Int) {
        context?.let { appContext = it.applicationContext }
        val ctx = appContext ?: ComboApplication.getContext()?.applicationContext ?: return
        if (text.isNullOrEmpty()) return
        handler.post {
            val toast = Toast.makeText(ctx, text, duration)
            val font = typeface
            if (font != null) {
                @Suppress("DEPRECATION")
                (toast.view?.findViewById<TextView>(android.R.id.message))?.typeface = font
            }
            toast.show()
        }
    }

    @JvmStatic
    fun show(text: String?) = post(null, text, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showToast(text: String?) = show(text)

    @JvmStatic
    fun showLong(context: Context?, text: String?) = post(context, text, Toast.LENGTH_LONG)

    /** The same text is shown again only after the time limit has passed. */
    @JvmStatic
    fun showWithTimeLimit(text: String?) {
        val now = SystemClock.elapsedRealtime()
        if (text == lastText && now - lastTime < TIME_LIMIT_MS) return
        lastText = text
        lastTime = now
        show(text)
    }

    /** Takes the SDK's context and its typeface for the toasts that follow. */
    @JvmStatic
    fun updateFont(context: Context?) {
        context?.let { appContext = it.applicationContext }
    }

    @JvmStatic
    fun setTypeface(font: Typeface?) {
        typeface = font
    }
}
