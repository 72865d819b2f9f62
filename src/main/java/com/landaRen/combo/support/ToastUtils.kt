package com.landaren.combo.support

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.TextView
import android.widget.Toast
import com.torvinor.openapi.ComboApplication
import java.io.File

/** Toasts of the SDKs, shown on the main thread with the application context. */
object ToastUtils {
    private const val TIME_LIMIT_MS = 2000L
    private val handler = Handler(Looper.getMainLooper())
    private var typeface: Typeface? = null
    private var lastText: String? = null
    private var lastTime = 0L

    private fun post(context: Context?, text: String?, duration: Int) {
        val ctx = (context ?: ComboApplication.getContext())?.applicationContext ?: return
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

    /** Takes the font the SDK was given (SDK fonts path) for the toasts that follow. */
    @JvmStatic
    fun updateFont(context: Context?) {
        val path = com.landaRen.sdk.platform.config.MDKConfig.getInstance().fontsPath ?: return
        typeface = if (File(path).exists()) Typeface.createFromFile(path) else null
    }
}
