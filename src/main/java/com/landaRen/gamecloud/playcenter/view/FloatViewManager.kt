package com.landaren.gamecloud.playcenter.view

import android.app.Activity
import android.graphics.Rect
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RelativeLayout
import com.landaren.gamecloud.playcenter.R
import com.landaren.gamecloud.playcenter.main.MainViewModel

/**
 * Owns the in-game float menu of the play screen: the ball and its panel (FloatView), shown in a
 * full-screen window of its own above the game. The float view hands every touch that misses the
 * ball back to the activity. While the menu is hidden the window lets touches through.
 */
class FloatViewManager private constructor() {

    /**
     * The float menu as the manager drives it.
     */
    abstract class BaseFloatView(activity: Activity) : RelativeLayout(activity) {

        /** Collapses an open panel; false when no panel was open. */
        abstract fun closePanel(isAni: Boolean): Boolean

        /** Opens the panel, scrolled down to the bitrate gears when scrollToMl is set. */
        abstract fun openPanel(scrollToMl: Boolean)

        abstract fun isPanelShowing(): Boolean

        abstract fun onLiuHaiRectChange(rect: Rect?)

        abstract fun resetPosition()

        abstract fun showTip(tip: String, duration: Long, delay: Long)
    }

    private var floatView: BaseFloatView? = null
    private var window: PopupWindow? = null

    /**
     * Where the panel was last opened from: 0 the ball, 1 a bad-network tip, 2 a bad-performance
     * tip, 3 the gamepad shortcut, 4 the quality-mode panel.
     */
    var openType: Int = 0
        private set

    /**
     * Builds the float menu for the play screen on first call and shows it. Later calls only show
     * it again.
     */
    fun show(viewModel: MainViewModel, liuHaiRect: Rect?) {
        if (floatView != null) {
            show()
            return
        }
        val activity = viewModel.activity
        val view = FloatView(viewModel, R.drawable.icon_floatball_activated, liuHaiRect)
        val popup = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        popup.isClippingEnabled = false
        floatView = view
        window = popup
        val anchor = activity.window.decorView
        anchor.post {
            if (!activity.isFinishing && window === popup && !popup.isShowing) {
                popup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0)
            }
        }
    }

    fun show() {
        val view = floatView ?: return
        view.visibility = ViewGroup.VISIBLE
        setTouchable(true)
    }

    fun hide(callback: (() -> Unit)? = null) {
        floatView?.let {
            it.closePanel(false)
            it.visibility = ViewGroup.GONE
            setTouchable(false)
        }
        callback?.invoke()
    }

    fun dismissWithCallback(callback: () -> Unit) {
        hide(callback)
    }

    fun dismissWithReason(reason: Int) {
        hide()
    }

    fun resume() {
        show()
    }

    fun isShowing(): Boolean {
        return window?.isShowing == true && floatView?.visibility == ViewGroup.VISIBLE
    }

    /**
     * Opens the panel from the given source.
     */
    fun showPanel(type: Int) {
        val view = floatView ?: return
        openType = type
        show()
        if (!view.isPanelShowing()) {
            view.openPanel(false)
        }
    }

    /**
     * Opens the panel for a tip: a bad-network tip (1) scrolls down to the bitrate gears so a
     * lower one can be picked.
     */
    fun showFloatDialog(type: Int) {
        val view = floatView ?: return
        openType = type
        show()
        if (!view.isPanelShowing()) {
            view.openPanel(type == 1)
        }
    }

    fun dismissFloatView() {
        floatView?.closePanel(true)
    }

    fun isClickViewShow(): Boolean {
        return floatView?.isPanelShowing() == true
    }

    /**
     * A back press first closes an open panel.
     */
    fun handleBackPressed(): Boolean {
        return floatView?.closePanel(true) == true
    }

    fun dispatchTouch(event: MotionEvent?) {
        if (event == null) return
        floatView?.dispatchTouchEvent(event)
    }

    fun onActivityPause() {
        floatView?.closePanel(false)
    }

    fun showTip(tip: String, duration: Long, delay: Long) {
        floatView?.showTip(tip, duration, delay)
    }

    fun onLiuHaiRectChange(rect: Rect?) {
        floatView?.onLiuHaiRectChange(rect)
    }

    fun refreshIcon() {
        floatView?.postInvalidate()
    }

    /**
     * Takes the menu off the screen for good; the next show(viewModel, rect) builds a new one.
     */
    fun release() {
        window?.dismiss()
        window = null
        floatView = null
        openType = 0
    }

    private fun setTouchable(touchable: Boolean) {
        val popup = window ?: return
        if (popup.isTouchable == touchable) return
        popup.isTouchable = touchable
        if (popup.isShowing) {
            popup.update()
        }
    }

    companion object {
        private val INSTANCE: FloatViewManager by lazy { FloatViewManager() }

        @JvmStatic
        val instance: FloatViewManager
            @JvmName("instance") get() = INSTANCE

        @JvmStatic
        fun getInstance(): FloatViewManager = INSTANCE

        @JvmStatic
        fun get(): FloatViewManager = INSTANCE
    }
}
