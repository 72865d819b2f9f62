/*
 * Pixel sizes come from three sources: displayMetrics, the activity's visible window frame, and
 * the configuration, which reports in dp. getDesignPx does the scaling, and its Int overload and
 * getPx both lead to it. getLayoutWidth and getLayoutHeight both return the short side, so panels
 * sized with them are square.
 */
package com.landaRen.support.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.util.TypedValue

/**
 * Screen sizes and the design-pixel scale of the SDK screens: layouts are drawn for a short side of
 * 750 design pixels and scaled to the device's short side.
 */
object ScreenUtils {
    private const val DESIGN_SHORT_SIDE = 750f

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    @JvmStatic
    fun getActivityWidth(activity: Activity?): Int {
        if (activity == null) return 0
        val rect = Rect()
        activity.window?.decorView?.getWindowVisibleDisplayFrame(rect)
        // The visible frame leaves out the system bars and any area they cover. When the frame is
        // empty, the full screen width is used instead.
        return if (rect.width() > 0) rect.width() else getScreenWidth(activity)
    }

    @JvmStatic
    fun getActivityHeight(activity: Activity?): Int {
        if (activity == null) return 0
        val rect = Rect()
        activity.window?.decorView?.getWindowVisibleDisplayFrame(rect)
        return if (rect.height() > 0) rect.height() else getScreenHeight(activity)
    }

    /**
     * This is in dp, not pixels, unlike the methods above.
     */
    @JvmStatic
    fun getConfigurationScreenWidth(context: Context): Int = context.resources.configuration.screenWidthDp

    @JvmStatic
    fun getConfigurationScreenHeight(context: Context): Int = context.resources.configuration.screenHeightDp

    @JvmStatic
    fun isPortrait(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()

    /**
     * Adding 0.5 rounds to nearest: 101 px at density 3.0 gives 33.67 + 0.5, so 34.
     */
    @JvmStatic
    fun px2dip(context: Context, px: Int): Int = (px / context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun getDesignPx(context: Context?, design: Float): Int {
        // Without a context the design value is used unscaled, only truncated.
        if (context == null) return design.toInt()
        val dm = context.resources.displayMetrics
        val shortSide = minOf(dm.widthPixels, dm.heightPixels).toFloat()
        // On a 720 × 1280 screen the short side is 720, so design 50 gives 50 × 720 / 750 = 48.
        // Adding 0.5 rounds to nearest.
        return (design * shortSide / DESIGN_SHORT_SIDE + 0.5f).toInt()
    }

    @JvmStatic
    fun getDesignPx(context: Context?, design: Int): Int = getDesignPx(context, design.toFloat())

    @JvmStatic
    fun getPx(context: Context?, design: Int): Int = getDesignPx(context, design)

    /** The width of the SDK's dialog-like panels: the short side of the screen. */
    @JvmStatic
    fun getLayoutWidth(context: Context): Int {
        val dm = context.resources.displayMetrics
        return minOf(dm.widthPixels, dm.heightPixels)
    }

    @JvmStatic
    fun getLayoutHeight(context: Context): Int = getLayoutWidth(context)

    /**
     * A negative inset is clamped to 0.
     */
    @JvmStatic
    fun getLiuhaiPadding(inset: Int): Int = maxOf(inset, 0)

    @JvmStatic
    fun getRefreshRate(activity: Activity?): Float =
        activity?.windowManager?.defaultDisplay?.refreshRate ?: 60f
}
