/*
 * On attach, unregisters from anchor and logs. It then tags the top tips popup's content view with
 * time and shows the popup at the top centre of the attached view's window. Detach does nothing
 * unless m__m redirects it.
 */
package com.landaren.gamecloud.playcenter.main

import android.view.Gravity
import android.view.View
import app.log.Logger
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class ShowTipPopupOnAttachListener(
    private val anchor: View,
    private val activity: MainActivity,
    private val time: Long
) :
    View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(view: View) {
        val director = m__m
        if (director != null && director.isRedirect("23d3aada", 0)) {
            director.invocationDispatch("23d3aada", 0, this, view)
            return
        }
        anchor.removeOnAttachStateChangeListener(this)
        Logger.debug("topTipsPopupWindow showAtLocation")
        // The tag is set before showing, so code reading contentView.tag after the popup appears
        // sees this time. If the activity has no popup, both steps are skipped.
        MainActivity.getTopTipsPopupWindowOf(activity)?.contentView?.tag = time
        MainActivity.getTopTipsPopupWindowOf(activity)?.showAtLocation(view, Gravity.TOP or Gravity.CENTER_HORIZONTAL,0,0)
    }

    override fun onViewDetachedFromWindow(view: View) {
        val director = m__m
        if (director != null && director.isRedirect("23d3aada", 1)) {
            director.invocationDispatch("23d3aada", 1, this, view)
            return
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
