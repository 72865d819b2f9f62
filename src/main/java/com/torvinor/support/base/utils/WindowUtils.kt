/*
 * Sets a window to fill the screen with a DIM_BACKGROUND backdrop, transparent status and
 * navigation bars, and the keyboard hidden at start. While m__m is null or does not redirect index
 * 0, the local settings are applied.
 */
package com.torvinor.support.base.utils

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.support.utils.StatusBarUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object WindowUtils {
    @JvmField
    var m__m: RuntimeDirector? = null

    fun onWindowCreate(window:Window){
        m__m?.let {
            if (it.isRedirect(0)){
                it.invocationDispatch(0,this, arrayOf(window))
                return
            }
        }

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        window.setBackgroundDrawable(ColorDrawable(UIConfigCenter.Colors.DIM_BACKGROUND))
        // With the dim amount at zero, FLAG_DIM_BEHIND leaves the content behind unchanged, and
        // the shading comes only from the background drawable set above.
        window.setDimAmount(0f)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.setStatusBarColor(Color.TRANSPARENT)
        window.setNavigationBarColor(Color.TRANSPARENT)
        window.setWindowAnimations(-1)
        // The keyboard stays hidden when the window opens, and the window is resized to make room
        // when it does appear.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        StatusBarUtils.setTransparent(window)
    }
}
