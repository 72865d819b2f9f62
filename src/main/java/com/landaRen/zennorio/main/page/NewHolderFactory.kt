/*
 * Singleton factory that returns a new HomeHolder on each call. When the static RuntimeDirector
 * reports a redirect, it returns the dispatched result cast to HomeHolder instead.
 */
package com.landaren.zennorio.main.page

import app.AppContextHolder
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import home.HomeHolder

object NewHolderFactory : () -> HomeHolder {
    @JvmField
    var m__m: RuntimeDirector? = null

    override fun invoke(): HomeHolder {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect("6084300", 0)) {
                return runtimeDirector.invocationDispatch("6084300", 0, this, AppContextHolder) as HomeHolder
            }
        }
        return HomeHolder()
    }
}
