/*
 * Implements each Application activity lifecycle callback with a body that only checks the shared
 * static m__m director. When it is set and reports a redirect for that callback's own index, the
 * callback passes itself and its arguments to invocationDispatch and returns. Otherwise nothing
 * happens.
 */
package app.support

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * Lifecycle callbacks that do nothing apart from the hotfix redirect hook.
 */
open class ActivityLifecycleHandler : Application.ActivityLifecycleCallbacks {
    override fun onActivityPaused(activity: Activity) {
        // The field is read once into a local, so the null check and the dispatch use the same
        // director even if m__m is reassigned in between.
        val director = m__m
        if (director != null && director.isRedirect("-39ab08bc", 0)) {
            director.invocationDispatch("-39ab08bc", 0, this, activity)
            return
        }
    }

    override fun onActivityResumed(activity: Activity) {
        val director = m__m
        // Indices do not follow declaration order (resumed is 6, created is 5), so each callback
        // must keep its own number when edited or moved.
        if (director != null && director.isRedirect("-39ab08bc", 6)) {
            director.invocationDispatch("-39ab08bc", 6, this, activity)
            return
        }
    }

    override fun onActivityStarted(activity: Activity) {
        val director = m__m
        if (director != null && director.isRedirect("-39ab08bc", 1)) {
            director.invocationDispatch("-39ab08bc", 1, this, activity)
            return
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        val director = m__m
        if (director != null && director.isRedirect("-39ab08bc", 2)) {
            director.invocationDispatch("-39ab08bc", 2, this, activity)
            return
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        val director = m__m
        if (director != null && director.isRedirect("-39ab08bc", 3)) {
            // The outState Bundle is forwarded along with the activity, so a redirected handler
            // can write state into it.
            director.invocationDispatch("-39ab08bc", 3, this, activity, outState)
            return
        }
    }

    override fun onActivityStopped(activity: Activity) {
        val director = m__m
        if (director != null && director.isRedirect("-39ab08bc", 4)) {
            director.invocationDispatch("-39ab08bc", 4, this, activity)
            return
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        val director = m__m
        if (director != null && director.isRedirect("-39ab08bc", 5)) {
            // savedInstanceState is null on a fresh start and is forwarded as is.
            director.invocationDispatch("-39ab08bc", 5, this, activity, savedInstanceState)
            return
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
