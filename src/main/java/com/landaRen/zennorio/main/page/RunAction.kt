/*
 * No-argument action that runs the wrapped callback once per call. When the static RuntimeDirector
 * reports a redirect for this key, the callback is skipped and the dispatcher handles the call.
 */
package com.landaren.zennorio.main.page

import com.landaren.hotfix.runtime.patch.EmptyArgs
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class RunAction(private val callback: () -> Unit) : () -> Unit {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke() {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect("17aceb7a", 0)) {
                runtimeDirector.invocationDispatch("17aceb7a", 0, this, EmptyArgs.EMPTY)
                return@invoke
            }
        }
        callback()
    }
}
