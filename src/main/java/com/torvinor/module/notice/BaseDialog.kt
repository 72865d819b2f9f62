package com.torvinor.module.notice

import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

/**
 * Full-screen dialog over the game activity that the notice dialogs build on: a transparent,
 * borderless window that reaches into a display cutout and keeps the system bars hidden. Once
 * the window is laid out, the cutout's safe inset (top in portrait, left in landscape) is handed
 * to showSafeInsetHeight.
 */
open class BaseDialog(val activity: Activity) :
    Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {

    protected fun prepareWindow() {
        val window = window ?: return
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val attributes = window.attributes
            attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = attributes
            window.decorView.post {
                val cutout = window.decorView.rootWindowInsets?.displayCutout ?: return@post
                val portrait =
                    activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                showSafeInsetHeight(if (portrait) cutout.safeInsetTop else cutout.safeInsetLeft)
            }
        }
    }

    protected fun hideSystemUI() {
        val window = window ?: return
        val decorView = window.decorView
        val flags = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        decorView.systemUiVisibility = flags
        // The bars come back on some touches; the flags are laid on again each time.
        decorView.setOnSystemUiVisibilityChangeListener {
            decorView.systemUiVisibility = flags
        }
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
    }

    /**
     * The height of the display cutout's safe inset, once known; subclasses lay their views out
     * around it.
     */
    open fun showSafeInsetHeight(height: Int) {
    }
}
