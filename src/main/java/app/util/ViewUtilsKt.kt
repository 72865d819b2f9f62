/*
 * Top-level helpers read colors, drawables, strings and screen size from resources or the
 * application context. View extensions set or test visibility and install click listeners.
 */
package app.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import app.util4.AppUtils

@Suppress("DEPRECATION")
fun getColor(context: Context?, resId: Int): Int {
    // Returns 0, a fully transparent color, when the context or its resources are missing or resId
    // is negative; ContextCompat is not called in that case.
    return if (context == null || context.resources == null || resId <= -1) 0
    else ContextCompat.getColor(context, resId)
}

/**
 * Any string that Color.parseColor rejects falls back to a fixed grey.
 */
fun parseColor(colorStr: String): Int {
    return try {
        Color.parseColor(colorStr)
    } catch (e: Exception) {
        Color.parseColor("#777777")
    }
}

/**
 * dp 转 px
 */
fun Number.dp2px() =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), Resources.getSystem().displayMetrics)
        .toInt()

@Suppress("DEPRECATION")
fun getDrawable(context: Context?, resId: Int): Drawable? {
    // A missing context or a negative resId gives an empty ColorDrawable rather than null;
    // ContextCompat.getDrawable itself may still return null.
    return if (context == null || context.resources == null || resId <= -1) ColorDrawable()
    else ContextCompat.getDrawable(context, resId)
}

fun getString(@StringRes resId: Int): String {
    return AppUtils.getApplication().getString(resId)
}

/**
 * getRealMetrics reports the full display size, system bars included, not just the app window.
 */
fun getScreenHeight(): Int {
    val outMetrics = DisplayMetrics()
    val wm = AppUtils.getApplication()
        .getSystemService(Context.WINDOW_SERVICE) as WindowManager
    wm.defaultDisplay.getRealMetrics(outMetrics)
    return outMetrics.heightPixels
}

/**
 * Integer division truncates: 2400 / 1080 gives 2, and in landscape 1080 / 2400 gives 0.
 */
fun getScreenAspectRatio(): Int {
    return getScreenHeight() / getScreenWidth()
}

fun getScreenWidth(): Int {
    val outMetrics = DisplayMetrics()
    val wm = AppUtils.getApplication()
        .getSystemService(Context.WINDOW_SERVICE) as WindowManager
    wm.defaultDisplay.getRealMetrics(outMetrics)
    return outMetrics.widthPixels
}

fun View.setGone() {
    visibility = View.GONE
}

fun View.setInvisible() {
    visibility = View.INVISIBLE
}

fun View.isGone(): Boolean {
    return visibility == View.GONE
}

fun View.isInvisible(): Boolean {
    return visibility == View.INVISIBLE
}

fun View.isVisible(): Boolean {
    return visibility == View.VISIBLE
}

fun View.setVisibleOrGone(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.GONE
}

fun View.setVisibleOrInvisible(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.INVISIBLE
}

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * Click listener that drops repeated taps (AppUtils.setSafeClickListener's 500 ms window).
 */
fun View.setOnClick(onClick: () -> Unit) = AppUtils.setSafeClickListener(this, onClick)

/**
 * Same as setOnClick; both delegate to AppUtils.setSafeClickListener.
 */
fun View.setSafeClickListener(onClick: () -> Unit) = AppUtils.setSafeClickListener(this, onClick)
