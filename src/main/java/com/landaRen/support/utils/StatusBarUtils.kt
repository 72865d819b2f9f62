/*
 * Clearing the translucent flag and drawing the bar background lets statusBarColor take effect.
 * The layout flags start the content at the very top, underneath the bar.
 */
package com.landaRen.support.utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.WindowManager

/** Lets a page draw under a transparent status bar. */
object StatusBarUtils {
    @JvmStatic
    fun setTransparent(activity: Activity) = setTransparent(activity.window)

    @JvmStatic
    fun setTransparent(window: Window) {
        // With FLAG_TRANSLUCENT_STATUS set, the system draws its own scrim and statusBarColor is
        // ignored.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }
}
