package com.landaren.zennorio.main.page

import com.landaren.hotfix.runtime.patch.EmptyArgs
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * Wraps a callback and runs it each time it is invoked, unless the static RuntimeDirector is set
 * and reports a redirect, in which case only the dispatch happens.
 */
class RunCallback(private val callback: () -> Unit) : () -> Unit {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke() {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect("17aceb79", 0)) {
                runtimeDirector.invocationDispatch("17aceb79", 0, this, EmptyArgs.EMPTY)
                return@invoke
            }
        }
        callback()
    }
}
