/*
 * Once a view attaches to a window, shows the activity's top tips popup at the top centre of that
 * window, with zero offsets. Detach does nothing unless m__m redirects it.
 */
package com.landaren.gamecloud.playcenter.main

import android.view.Gravity
import android.view.View
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * 显示顶部提示弹窗
 */
class ShowPopupOnAttachListener(
    private val anchor: View,
    private val activity: MainActivity
) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(view: View) {
        val director = m__m
        if (director != null && director.isRedirect("-6c0afb28", 0)) {
            director.invocationDispatch("-6c0afb28", 0, this, view)
            return
        }
        // Removing itself from anchor before showing stops a later re-attach from showing the
        // popup again, as long as the listener was added to anchor.
        anchor.removeOnAttachStateChangeListener(this)
        MainActivity.getTopTipsPopupWindowOf(activity)?.showAtLocation(view, Gravity.TOP or Gravity.CENTER_HORIZONTAL,0,0)
    }

    override fun onViewDetachedFromWindow(view: View) {
        val director = m__m
        if (director != null && director.isRedirect("-6c0afb28", 1)) {
            director.invocationDispatch("-6c0afb28", 1, this, view)
            return
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
