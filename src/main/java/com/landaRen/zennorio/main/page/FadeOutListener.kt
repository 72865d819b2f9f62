/*
 * Animator listener paired with HideLogoAnimation: when the fade ends it hides the page's
 * instant-launch frame, so the frame ends up hidden instead of only transparent. The start, repeat
 * and cancel callbacks have no local work. Like the end callback, each first offers the call to
 * the static RuntimeDirector and runs nothing locally when that reports a redirect.
 */
package com.landaren.zennorio.main.page

import android.animation.Animator
import com.landaren.zennorio.commonlib.utils.hideView
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class FadeOutListener(private val page: MainGameHomePage) : Animator.AnimatorListener {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun onAnimationEnd(animator: Animator) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect("-5bb0e611", 1)) {
                runtimeDirector.invocationDispatch("-5bb0e611", 1, this, animator)
                return
            }
        }
        // Android calls onAnimationEnd after onAnimationCancel too, so a fade that is cut short
        // still hides the frame.
        MainGameHomePage.getBinding(page).flInstantLaunch.hideView()
    }

    override fun onAnimationCancel(animator: Animator) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect("-5bb0e611", 2)) {
                runtimeDirector.invocationDispatch("-5bb0e611", 2, this, animator)
                return
            }
        }
    }

    override fun onAnimationRepeat(animator: Animator) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect("-5bb0e611", 0)) {
                runtimeDirector.invocationDispatch("-5bb0e611", 0, this, animator)
                return
            }
        }
    }

    override fun onAnimationStart(animator: Animator) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect("-5bb0e611", 3)) {
                runtimeDirector.invocationDispatch("-5bb0e611", 3, this, animator)
                return
            }
        }
    }
}
