/*
 * Shows and hides a full-screen loading overlay through two separate pairs of methods. The
 * Activity pair keeps one shared FullScreenProgress in progressBar, and the Window pair keeps
 * another in winProgressBar. When the current config is oversea, the Activity pair instead shows
 * or closes the "Common.Loading" replaceable UI and logs any error thrown. Otherwise each overlay
 * is built on its first show, detached from any earlier parent and added to the decor view. A hide
 * only removes the overlay held by its own pair.
 */
package com.torvinor.framework.view

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager

@SuppressLint("StaticFieldLeak")
object ProgressViewUtils {

    /**
     * Built once by show(Activity) and reused, moving to whichever activity's decor view shows it
     * next.
     */
    private var progressBar: FullScreenProgress? = null

    private var winProgressBar: FullScreenProgress? = null

    fun hide(activity: Activity?) {
        if (ConfigCenter.currentConfig().isOversea) {
            try {
                ReplaceableUIManager.getInterfaceEvent("Common.Loading").closeUI()
            } catch (e: Throwable) {
                LogUtils.d("close loading error")
            }
            return
        }

        // There is nothing to remove if the activity is null or the overlay was never created.
        activity ?: return

        if (progressBar === null) {
            return
        }
        // Posting to the UI thread lets hide be called from any thread.
        activity.runOnUiThread {
            val decorView: View = activity.window.decorView

            if (decorView is ViewGroup) {
                if (progressBar!!.parent != null) {
                    (progressBar!!.parent as ViewGroup).removeView(progressBar)
                }
            }
        }
    }

    fun show(activity: Activity?) {
        if (ConfigCenter.currentConfig().isOversea) {
            try {
                ReplaceableUIManager.getInterfaceEvent("Common.Loading").showUI()
            } catch (e: Throwable) {
                LogUtils.d("show loading error")
            }
            return
        }
        activity ?: return
        activity.runOnUiThread {
            val decorView: View = activity.window.decorView
            if (decorView is ViewGroup) {
                if (progressBar === null) {
                    // 获取应用的context，防止对Activity持有引用不释放
                    progressBar = FullScreenProgress(activity.applicationContext)
                }
                // Detaching first stops addView from throwing when the overlay still sits in
                // another decor view, for example after show on activity A and then show on
                // activity B with no hide between.
                if (progressBar!!.parent != null) {
                    (progressBar!!.parent as ViewGroup).removeView(progressBar)
                }
                decorView.addView(progressBar)
            }
        }
    }

    /**
     * Unlike show(Activity), this has no oversea branch and runs on the calling thread, so it must
     * be called on the UI thread.
     */
    fun show(window: Window?) {
        window ?: return

        val decorView: View = window.decorView
        if (decorView is ViewGroup) {
            if (winProgressBar === null) {
                winProgressBar = FullScreenProgress(window.context.applicationContext)
            }
            if (winProgressBar!!.parent != null) {
                (winProgressBar!!.parent as ViewGroup).removeView(winProgressBar)
            }
            decorView.addView(winProgressBar)
        }
    }

    /**
     * Removes only winProgressBar; an overlay added by show(Activity) stays attached.
     */
    fun hide(window: Window?) {
        window ?: return
        if (winProgressBar === null) {
            return
        }
        val decorView: View = window.decorView
        if (decorView is ViewGroup) {
            if (winProgressBar!!.parent != null) {
                (winProgressBar!!.parent as ViewGroup).removeView(winProgressBar)
            }
        }
    }
}
