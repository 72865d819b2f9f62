/*
 * Wraps ZennoRioManager.preload in one shared Runnable instance, so it can be posted or scheduled
 * without building a new object.
 */
package com.landaren.zennorio.main.page

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import zennorio.launch.ZennoRioManager
import com.landaren.hotfix.runtime.patch.EmptyArgs

object PreloadRunnable : Runnable {
    @JvmField
    var m__m: RuntimeDirector? = null

    override fun run() {
        val runtimeDirector = m__m
        // A redirect replaces the preload call entirely.
        if (runtimeDirector != null && runtimeDirector.isRedirect("-62460f4a", 0)) {
            runtimeDirector.invocationDispatch("-62460f4a", 0, this, EmptyArgs.EMPTY)
            return
        }
        ZennoRioManager.preload()
    }
}
