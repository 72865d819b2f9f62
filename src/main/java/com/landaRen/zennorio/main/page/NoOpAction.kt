/*
 * Singleton no-argument action with no local body: calling it only offers the call to the static
 * RuntimeDirector, and it does nothing when that hook is null or reports no redirect.
 */
package com.landaren.zennorio.main.page

import com.landaren.hotfix.runtime.patch.EmptyArgs
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object NoOpAction : () -> Unit {
    @JvmField
    var m__m: RuntimeDirector? = null

    override fun invoke() {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect("6c7c7c78", 0)) {
                runtimeDirector.invocationDispatch("6c7c7c78", 0, this, EmptyArgs.EMPTY)
                return
            }
        }
    }
}
