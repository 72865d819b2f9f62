package app.util4

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import kotlin.math.roundToInt

/**
 * Screen sizes for layout and for what the dispatch and the stream are told about the device.
 * "Screen" sizes are the app window's display metrics; "real" and "resolution" sizes include the
 * system bars.
 */
object ScreenUtils2 {

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    @JvmStatic
    fun getScreenWidthPx(context: Context): Int = getScreenWidth(context)

    @JvmStatic
    fun getScreenHeightPx(context: Context): Int = getScreenHeight(context)

    /** The screen's density in dots per inch. */
    @JvmStatic
    fun getScreenDensity(context: Context): Int = context.resources.displayMetrics.densityDpi

    @JvmStatic
    fun getRealScreenWidth(context: Context): Int = realMetrics(context).widthPixels

    @JvmStatic
    fun getRealScreenHeight(context: Context): Int = realMetrics(context).heightPixels

    @JvmStatic
    fun getResolutionWidth(context: Context): Int = getRealScreenWidth(context)

    @JvmStatic
    fun getResolutionHeight(context: Context): Int = getRealScreenHeight(context)

    /** 2 for a tablet-sized screen (smallest width 600dp or more), else 1. */
    @JvmStatic
    fun getDeviceType(context: Context): Int =
        if (context.resources.configuration.smallestScreenWidthDp >= 600) 2 else 1

    /**
     * The area the display cutout takes (the union of its bounding rects), or null when the
     * window has no cutout or is not attached yet.
     */
    @JvmStatic
    fun getSafeArea(activity: Activity): Rect? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return null
        val cutout = activity.window?.decorView?.rootWindowInsets?.displayCutout ?: return null
        val rects = cutout.boundingRects
        if (rects.isEmpty()) return null
        val area = Rect(rects[0])
        for (rect in rects) area.union(rect)
        return area
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density).roundToInt()

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = dpToPx(context, dp)

    @JvmStatic
    fun dpToPx(dp: Number): Int = (dp.toFloat() * Resources.getSystem().displayMetrics.density).roundToInt()

    @Suppress("DEPRECATION")
    private fun realMetrics(context: Context): DisplayMetrics {
        val metrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getRealMetrics(metrics)
        return metrics
    }
}
