package com.landaRen.support.utils

import android.app.Activity
import android.os.Build
import android.view.WindowManager

/** Notch (display cutout) handling of the SDK's own screens. */
object LiuHaiScreenUtils {

    /**
     * Lets the activity's content draw into the notch area (useNotch) or keeps it below the
     * cutout. Cutout modes exist from Android 9 on; earlier versions are left as they are.
     */
    @JvmStatic
    fun deal(activity: Activity, useNotch: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        val lp = activity.window.attributes
        lp.layoutInDisplayCutoutMode = if (useNotch) {
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        } else {
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
        }
        activity.window.attributes = lp
    }
}
