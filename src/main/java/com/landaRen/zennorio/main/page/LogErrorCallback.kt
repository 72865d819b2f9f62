/*
 * Error callback that takes a level, a message and a throwable, discards all three, and runs the
 * wrapped callback, so an error still lets the caller's next step run.
 */
package com.landaren.zennorio.main.page

import com.landaren.hotfix.runtime.patch.RuntimeDirector

class LogErrorCallback(private val callback: () -> Unit) : (Int, String, Throwable) -> Unit {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke(level: Int, msg: String, throwable: Throwable) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect("-4c8d464", 0)) {
                runtimeDirector.invocationDispatch("-4c8d464", 0, this, level, msg, throwable)
                return@invoke
            }
        }
        callback()
    }
}
