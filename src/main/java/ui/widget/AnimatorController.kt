/*
 * Base for show and hide animation controllers. Subclasses build the Animator for a FrameLayout,
 * while this class keeps the latest show and hide animators, cancels the previous one before
 * replacing it, starts the new one and returns its total time. Each member first checks the
 * companion RuntimeDirector m__m. When m__m is set and isRedirect answers true for this class key
 * and the member's index, the call goes to invocationDispatch and the result is cast; otherwise
 * the local code runs.
 */
package ui.widget

import android.animation.Animator
import android.widget.FrameLayout
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

abstract class AnimatorController {

    /**
     * 显示动画
     */
    var showAnimator: Animator? = null

    /**
     * 隐藏动画
     */
    var hideAnimator: Animator? = null

    /**
     * 获取整个动画过程的时间
     */
    val Animator.animatorDuration: Long
        get() {
            if (m__m != null && m__m!!.isRedirect("-741b32ea", 2)) {
                return m__m!!.invocationDispatch("-741b32ea", 2, this@AnimatorController, this) as Long
            } else {
                // Total time includes the start delay; for example, 300 ms of duration with a 100
                // ms delay gives 400.
                return duration + startDelay
            }
        }

    /**
     * 显示
     */
    fun show(toastView: FrameLayout?): Long {
        if (m__m != null && m__m!!.isRedirect("-741b32ea", 3)) {
            return m__m!!.invocationDispatch("-741b32ea", 3, this, toastView) as Long
        } else {
            showAnimator?.cancel()//取消上一次显示动画
            showAnimator = createShowAnimator(toastView)
            // A freshly created animator normally is not running, so it is started and its full
            // time is returned; if it already runs, only duration is returned, without the start
            // delay.
            return if (showAnimator?.isRunning == true) showAnimator?.duration ?: 0L else {
                showAnimator?.start()
                return showAnimator?.animatorDuration ?: 0L
            }
        }
    }

    /**
     * 创建显示动画
     */
    abstract fun createShowAnimator(toastView: FrameLayout?): Animator

    /**
     * 隐藏
     */
    fun hide(toastView: FrameLayout?): Long {
        if (m__m != null && m__m!!.isRedirect("-741b32ea", 4)) {
            return m__m!!.invocationDispatch("-741b32ea", 4, this, toastView) as Long
        } else {
            hideAnimator?.cancel()//取消上一次动画
            hideAnimator = createHideAnimator(toastView)
            // Same flow as show, applied to the hide animator.
            return if (hideAnimator?.isRunning == true) hideAnimator?.duration ?: 0L else {
                hideAnimator?.start()
                return hideAnimator?.animatorDuration ?: 0L
            }
        }
    }

    /**
     * 创建隐藏动画
     */
    abstract fun createHideAnimator(toastView: FrameLayout?): Animator

    /**
     * 取消动画
     */
    fun cancelAnimators() {
        if (m__m != null && m__m!!.isRedirect("-741b32ea", 5)) {
            m__m!!.invocationDispatch("-741b32ea", 5, this, *EmptyArgs.EMPTY)
        } else {
            // Both animators are cancelled before the references are cleared, so running
            // animations stop instead of continuing with no handle left.
            showAnimator?.cancel()
            hideAnimator?.cancel()
            showAnimator = null
            hideAnimator = null
        }
    }

    val isShowRunning: Boolean
        get() {
            return if (m__m != null && m__m!!.isRedirect("-741b32ea", 0)) {
                m__m!!.invocationDispatch(
                    "-741b32ea",
                    0,
                    this,
                    *EmptyArgs.EMPTY
                ) as Boolean
            } else {
                showAnimator?.isRunning ?: false
            }
        }

    val isHideRunning: Boolean
        get() {
            return if (m__m != null && m__m!!.isRedirect("-741b32ea", 1)) {
                m__m!!.invocationDispatch(
                    "-741b32ea",
                    1,
                    this,
                    *EmptyArgs.EMPTY
                ) as Boolean
            } else {
                hideAnimator?.isRunning ?: false
            }
        }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
