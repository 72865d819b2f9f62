/*
 * Shows a floating FloatView button that opens a stored back Uri when clicked and then removes
 * itself. It also removes itself on dismiss or after 10 idle seconds. show must run first, because
 * it stores the Uri, builds the view with its event callbacks, wraps this object in a
 * FloatActivityCallbacks helper and starts the timer. attachToActivity moves the view onto a new
 * activity's decor view and detaches it from any old one. Pressing the button stops the timer and
 * releasing it restarts the timer. After release runs, the released flag turns every later event
 * into a no-op.
 */
package ui.floatview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.FrameLayout
import app.floatview.FloatView
import app.floatview.FloatViewEvent
import disposables.Disposable
import lifecycle2.FloatActivityCallbacks
import reactive.Maybe
import schedulers.UiSchedulers
import java.util.concurrent.TimeUnit

class FloatingButton {

    private var floatingView: FloatView? = null
    private var timer: Disposable? = null
    var helper: FloatActivityCallbacks? = null
        private set
    /**
     * This is the number of idle seconds before the button releases itself.
     */
    private val delaySeconds: Long = 10
    private var backUri: Uri? = null     //返回App时，传递过来的参数
    //是否已经释放了
    private var released = false

    // 切换的新的Activity
    fun attachToActivity(activity: Activity) {
        // A view with no parent is attached directly, and one already on this activity's decor
        // view is left in place. In every other case the view is detached first, so it never sits
        // in two windows.
        if (floatingView?.parent == null) {
            Log.d("FloatBack", "attachNewActivity parent == null:" + activity)
            attachView(activity)
        } else if (floatingView?.parent == activity.window?.decorView) {
            Log.d("FloatBack", "attachNewActivity parent ===")
            return
        } else if (floatingView?.parent != activity.window.decorView) {
            Log.d("FloatBack", "attachNewActivity parent !==")
            detachFromParent()
            attachView(activity)
        }
    }

    fun show(activity: Activity, buttonText: String, backUri: Uri, buttonTextColor: String?, buttonBgColor: String?) {
        this.backUri = backUri
        floatingView = FloatView(
            context = activity,
            text = buttonText,
            bgColor = buttonBgColor,
            textColor = buttonTextColor,
            object : FloatViewEvent {
                override fun onClick() {
                    if (released) return
                    jumpToApp()
                    release()
                }

                override fun onRelease() {
                    if (released) return
                    startTimer()
                }

                override fun onDismiss() {
                    if (released) return
                    release()
                }

                override fun onPress() {
                    if (released) return
                    stopTimer()
                }
            }
        )
        helper = FloatActivityCallbacks(this)
        startTimer()
    }

    fun attachView(activity: Activity) {
        try {
            floatingView?.setActivity(activity)
            val decorView = activity.window.decorView
            // A decor view that is not a FrameLayout is skipped, and any exception raised while
            // adding the view is only logged.
            val rootView = decorView as? FrameLayout
            if (rootView == null) return
            rootView.addView(floatingView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ))
        } catch (e: Exception) {
            Log.e("FloatBack", "doAttach exception:" + e)
        }
    }

    /**
     * released is set first so that callbacks arriving during teardown return early. The method
     * then drops the helper, disposes the timer and removes the view from its parent.
     */
    fun release() {
        released = true
        helper?.clearCurrentActivity()
        helper = null
        if (null != timer && !timer!!.isDisposed) {
            timer?.dispose()
        }
        detachFromParent()
    }

    /**
     * The view is removed only when its parent is a FrameLayout, and any exception is logged
     * rather than thrown.
     */
    fun detachFromParent() {
        try {
            floatingView?.let {
                Log.d("FloatBack", "detachFromOldParent")
                (it.parent as? FrameLayout)?.removeView(it)
            }
        } catch (e: Exception) {
            Log.e("FloatBack", "detachFromOldParent exception:" + e)
        }
    }

    fun jumpToApp() {
        try {
            // With no backUri the intent is null and nothing starts. NEW_TASK lets the target open
            // in a task of its own, and nothing starts if the helper or its activity reference is
            // gone.
            val jumpIntent = backUri?.run {
                Intent(Intent.ACTION_VIEW, this)
            }
            jumpIntent?.let {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // 跳转到传过来的backUri
                helper?.getCurrentActivity()?.get()?.startActivity(it)
            }
        } catch (e: Exception) {
            Log.w("FloatBack", "jumpToOtherApp error:" + e)
        }
    }

    // 定义计时器
    fun startTimer() {
        // Any running countdown is disposed first so that only one timer is ever active.
        if (null != timer && !timer!!.isDisposed) {
            timer!!.dispose()
        }
        // After delaySeconds, release runs on the main thread, so the button is removed if it has
        // not been pressed again.
        timer = Maybe.timer(delaySeconds, TimeUnit.SECONDS)
            .observeOn(UiSchedulers.mainThread())
            .subscribe { release() }
    }

    /**
     * This only disposes the timer, so the countdown stays stopped until startTimer runs again,
     * for example on the next onRelease.
     */
    fun stopTimer() {
        if (null != timer && !timer!!.isDisposed) {
            timer!!.dispose()
        }
    }
}
