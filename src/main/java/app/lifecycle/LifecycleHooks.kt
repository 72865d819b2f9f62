/*
 * Forwards three lifecycle events (resources loaded, activity created, application created) to the
 * hotfix RuntimeDirector. Each method passes its argument to invocationDispatch only when a
 * director is set and isRedirect returns true for its id and index; otherwise it does nothing.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.content.res.Resources
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object LifecycleHooks {
    @JvmField
    var runtimeDirector: RuntimeDirector? = null

    /**
     * The field is read once into a local, so the null check and the dispatch use the same
     * director.
     */
    fun onResourcesLoaded(res: Resources) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect("686e938d", 1) == true) {
            runtimeDirector.invocationDispatch("686e938d", 1, this, res)
            return
        }
    }

    fun onActivityCreated(activity: Activity) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect("686e938d", 2) == true) {
            runtimeDirector.invocationDispatch("686e938d", 2, this, activity)
            return
        }
    }

    fun onApplicationCreate(application: Application) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect("686e938d", 0) == true) {
            runtimeDirector.invocationDispatch("686e938d", 0, this, application)
            return
        }
    }
}
