/*
 * Marks the owner's view model as restarting, then restarts the app through the owner's activity
 * 500 ms later on the main handler. It reads view and activity from the PayErrorHandler it is
 * given.
 */
package com.landaren.gamecloud.playcenter.view

import com.landaren.hotfix.runtime.patch.RuntimeDirector

import com.landaren.hotfix.runtime.patch.EmptyArgs

import utils.HandlerUtils
import utils.UiUtils

/**
 * 标记重启状态后延迟 500ms 重启
 */
class RestartAfterDelayAction(
    private val owner: PayErrorHandler
) : Function0<Unit> {

    override fun invoke() {
        val runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("1b37a5ea", 0)) {
            runtimeDirector.invocationDispatch("1b37a5ea", 0, this, EmptyArgs.EMPTY)
            return
        }
        // The restart state is posted before the delay, so observers see it during the 500 ms
        // before the restart.
        owner.view.getViewModel().getRestartState().post(true)
        HandlerUtils.getMainHandler().postDelayed(Runnable {
            UiUtils.restartApp(owner.activity)
        }, 500)
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
