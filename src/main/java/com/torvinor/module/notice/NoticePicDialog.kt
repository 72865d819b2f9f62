/*
 * Shows a notice picture in a dialog and hands layout, input and timing to a portrait or landscape
 * view chosen once, at construction. The constructor links the view's load callback to isReady and
 * onLoadResult, and its close callback to the listener given later through setCloseListener. Back
 * presses, touches and safe-inset heights are passed on to that view. show starts the view's timer
 * and can mark the alert as consumed, while showWithAnimator fades and scales the view's image in.
 */
package com.torvinor.module.notice

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.res.Configuration
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import com.torvinor.module.notice.view.INoticePicView
import com.torvinor.module.notice.view.NoticePicLandscapeView
import com.torvinor.module.notice.view.NoticePicPortraitView

class NoticePicDialog(
    activity: Activity,
    val url: String,
    uniWebview: String,
    val id: Int,
    val mode: Int,
    private val previewCountdown: Int = 0,
    private val onLoadResult: (result: Boolean, NoticePicDialog) -> Unit
) :
    BaseDialog(activity) {

    private var noticePicView: INoticePicView? = null
    var isReady: Boolean = false

    private var closeListener: ((simpleDismiss: Boolean) -> Unit)? = null

    init {
        // Orientation is read only here, so the chosen view stays fixed for this dialog.
        val orientation =
            activity.resources.configuration.orientation
        noticePicView =
            if (orientation == Configuration.ORIENTATION_PORTRAIT) NoticePicPortraitView(
                activity,
                this
            ) else NoticePicLandscapeView(activity, this)
        // The close lambda reads closeListener when it fires, so a listener set after construction
        // still gets close events; until one is set, they are dropped.
        noticePicView?.init(url, uniWebview, id, mode, previewCountdown, { result ->
            isReady = result
            onLoadResult(result, this)
        }) { simpleDismiss ->
            closeListener?.invoke(simpleDismiss)
        }
        prepareWindow()
        setContentView(createContentView())
        hideSystemUI()
    }

    fun setCloseListener(closeListener: (simpleDismiss: Boolean) -> Unit) {
        this.closeListener = closeListener
    }

    private fun createContentView(): View {
        return noticePicView?.createContentView()
            ?: RelativeLayout(activity.applicationContext)
    }

    override fun onBackPressed() {
        val view = noticePicView ?: return
        // A true result means the view handled Back itself; otherwise the default dialog handling
        // runs. With no view, Back is ignored.
        if (!view.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no view, touches are reported as not handled.
        return noticePicView?.onTouchEvent(event) ?: false
    }

    /**
     * Shows the dialog without taking focus while the system UI is hidden;
     * when [consumeAlert] is set, the alert picture is marked as consumed.
     */
    fun show(consumeAlert: Boolean) {
        super.show()
        val mWindow: Window? = window
        mWindow?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        noticePicView?.startTimer()
        hideSystemUI()
        // Clearing the flag after the system UI is hidden lets the dialog take key input, such as
        // Back, again.
        mWindow?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

        if (consumeAlert) {
            NoticePicHandler.instance.consumeAlertPic(id)
        }
    }

    override fun showSafeInsetHeight(height: Int) {
        super.showSafeInsetHeight(height)
        noticePicView?.showSafeInsetHeight(height)
    }

    fun showWithAnimator() {
        // This throws if no view was created.
        val imageView =
            noticePicView!!.imageView()
        // The image stays hidden until the animation starts, when the listener shows it. For 300
        // ms, alpha then runs from 0 to 1 and scale from 0.9 to 1, so the image never flashes at
        // full size first.
        imageView.visibility = View.GONE
        val alpha =
            ObjectAnimator.ofFloat(imageView, "alpha", 0.0f, 1.0f)
        val scaleX =
            ObjectAnimator.ofFloat(imageView, "scaleX", 0.9f, 1.0f)
        val scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 0.9f, 1.0f)
        val set = AnimatorSet()
        set.duration =
            300
        set.playTogether(alpha, scaleX, scaleY)
        set.addListener(
            object :
                AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    imageView.visibility =
                        View.VISIBLE
                }
            }
        )
        set.start()
    }
}
