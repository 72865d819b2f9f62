/*
 * No-argument action that fades the page's instant-launch frame from alpha 1 to 0 over 500
 * milliseconds. It attaches a FadeOutListener so the frame is hidden once the fade ends.
 */
package com.landaren.zennorio.main.page

import android.animation.ObjectAnimator
import app.AppContextHolder
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class HideLogoAnimation(private val page: MainGameHomePage) : () -> Unit {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke() {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect("-123b56db", 0)) {
                runtimeDirector.invocationDispatch("-123b56db", 0, this, AppContextHolder)
                return@invoke
            }
        }
        // Fade the instant-launch view out, then hide it
        ObjectAnimator.ofFloat(MainGameHomePage.getBinding(page).flInstantLaunch, "alpha", 1f, 0f).apply {
            duration = 500
            // Without this listener the frame would stay in the layout at zero alpha.
            addListener(FadeOutListener(page))
        }.start()
    }
}
