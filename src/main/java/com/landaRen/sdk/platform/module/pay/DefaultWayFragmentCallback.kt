/*
 * Serves as the default pay-way callback of DefaultWayFragment: invoke does nothing with the type
 * unless a RuntimeDirector in m__m reporting isRedirect(0) takes the call.
 */
package com.landaRen.sdk.platform.module.pay

import com.landaren.hotfix.runtime.patch.RuntimeDirector

object DefaultWayFragmentCallback : Function1<Int, Unit> {
    override fun invoke(type: Int) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, arrayOf(type))
            return
        }
        // Do nothing
    }

    @JvmField
    public var m__m: RuntimeDirector? = null
}
