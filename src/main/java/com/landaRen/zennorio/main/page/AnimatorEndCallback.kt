/*
 * Animator listener that does local work only when an animation ends. If it was built with
 * hideLoading set, it stores the current time as the page's loading show time and then shows the
 * page's loading image; either way it then runs the optional callback. Each override first checks
 * the shared static RuntimeDirector, and a redirect for its key and index replaces the local body.
 */
package com.landaren.zennorio.main.page

import android.animation.Animator
import com.landaren.zennorio.commonlib.utils.showView
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class AnimatorEndCallback(private val hideLoading: Boolean, private val page: MainGameHomePage, private val callback: (() -> Unit)?) : Animator.AnimatorListener {
    companion object {
        /**
         * Shared by all instances; while it is null, every method runs its own body.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun onAnimationEnd(animator: Animator) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect("-5f074a65", 1)) {
                runtimeDirector.invocationDispatch("-5f074a65", 1, this, animator)
                return
            }
        }
        if (hideLoading) {
            // The time is taken in epoch milliseconds and stored before the image is made visible.
            MainGameHomePage.setLoadingShowTime(page, System.currentTimeMillis())
            MainGameHomePage.getBinding(page).ivLoading.showView()
        }
        // Runs whether or not hideLoading was set, and never runs when it is null.
        callback?.invoke()
    }

    /**
     * Has no local body. Android still calls onAnimationEnd after a cancel, so the loading and
     * callback steps run then.
     */
    override fun onAnimationCancel(animator: Animator) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect("-5f074a65", 2)) {
                runtimeDirector.invocationDispatch("-5f074a65", 2, this, animator)
                return
            }
        }
    }

    override fun onAnimationRepeat(animator: Animator) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect("-5f074a65", 0)) {
                runtimeDirector.invocationDispatch("-5f074a65", 0, this, animator)
                return
            }
        }
    }

    override fun onAnimationStart(animator: Animator) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect("-5f074a65", 3)) {
                runtimeDirector.invocationDispatch("-5f074a65", 3, this, animator)
                return
            }
        }
    }
}
