/*
 * Tracks whether the app has any started activity by counting activity start and stop callbacks,
 * and tells registered listeners when that count moves into or out of the foreground. The
 * companion holds one shared instance, and register must be called with the Application before any
 * counts change. Every method first asks an optional director whether to redirect the call by a
 * key and an index; when it does, invocationDispatch runs in its place. For the start and stop
 * callbacks this skips the local logic entirely. Listeners live in one list that is shared by the
 * add, remove and dispatch paths.
 */
package app.util4

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import app.log.Logger
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Foreground state comes only from started and stopped events; the other lifecycle callbacks only
 * forward to the director.
 */
class ForegroundTracker : Application.ActivityLifecycleCallbacks {

    companion object {
        // Hotfix redirect hook for the tracker's instance methods
        @JvmField
        var trackerDirector: RuntimeDirector? = null

        /**
         * Created eagerly when the companion loads; getInstance hands out this object unless its
         * call is redirected.
         */
        private val instance: ForegroundTracker = ForegroundTracker()
        /**
         * Consulted only by getInstance and register; the instance methods use trackerDirector
         * instead.
         */
        var companionDirector: RuntimeDirector? = null
        /**
         * Never set back to true, so an Application passed on a later call is not registered.
         */
        private var needsRegistration: Boolean = true

        fun getInstance(): ForegroundTracker {
            val director = companionDirector
            // When the director redirects this method, its result replaces the local singleton.
            return if (director != null && director.isRedirect("-35e3786d", 0)) {
                director.invocationDispatch("-35e3786d", 0, this, EmptyArgs.EMPTY) as ForegroundTracker
            } else {
                instance
            }
        }

        /**
         * Calling this twice with the same Application registers the callbacks once and returns
         * the same instance both times.
         */
        fun register(application: Application): ForegroundTracker {
            val director = companionDirector
            return if (director != null && director.isRedirect("-35e3786d", 1)) {
                director.invocationDispatch("-35e3786d", 1, this, application) as ForegroundTracker
            } else {
                // Callbacks are registered with the application at most once; later calls only
                // return the same instance.
                if (needsRegistration) {
                    // Uses getInstance rather than the field, so a redirected getInstance decides
                    // which object receives the callbacks.
                    application.registerActivityLifecycleCallbacks(getInstance())
                    needsRegistration = false
                }
                getInstance()
            }
        }
    }

    // Number of currently started activities; the app is in the foreground while it is positive
    @Volatile
    private var startedCount: Int = 0
    /**
     * This stays false until the first activity start is seen, so isInBackground reports true
     * before then.
     */
    private var inForeground: Boolean = false
    /**
     * Iteration works on a snapshot, so a listener may add or remove listeners during dispatch
     * without breaking the loop.
     */
    private val listeners: MutableList<Listener> = CopyOnWriteArrayList()

    interface Listener {
        fun onForeground()
        fun onBackground()
    }

    /**
     * Reflects the last transition seen by the start and stop callbacks, not a fresh look at the
     * count.
     */
    fun isInForeground(): Boolean {
        val director = trackerDirector
        return if (director != null && director.isRedirect("1e6a6e0b", 0)) {
            director.invocationDispatch("1e6a6e0b", 0, this, EmptyArgs.EMPTY) as Boolean
        } else {
            inForeground
        }
    }

    fun isInBackground(): Boolean {
        val director = trackerDirector
        return if (director != null && director.isRedirect("1e6a6e0b", 1)) {
            director.invocationDispatch("1e6a6e0b", 1, this, EmptyArgs.EMPTY) as Boolean
        } else {
            !inForeground
        }
    }

    /**
     * The contains check uses equals, so adding an equal listener twice still leaves one entry,
     * notified once per transition.
     */
    fun addListener(listener: Listener) {
        val director = trackerDirector
        if (director != null && director.isRedirect("1e6a6e0b", 2)) {
            director.invocationDispatch("1e6a6e0b", 2, this, listener)
        } else if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    fun removeListener(listener: Listener) {
        val director = trackerDirector
        if (director != null && director.isRedirect("1e6a6e0b", 3)) {
            director.invocationDispatch("1e6a6e0b", 3, this, listener)
        } else {
            listeners.remove(listener)
        }
    }

    /**
     * Leaves the count and foreground flag as they are; only future notifications are dropped.
     */
    fun clearListeners() {
        val director = trackerDirector
        if (director != null && director.isRedirect("1e6a6e0b", 4)) {
            director.invocationDispatch("1e6a6e0b", 4, this, EmptyArgs.EMPTY)
        } else {
            listeners.clear()
        }
    }

    /**
     * This callback and the resumed, paused, save-state and destroyed callbacks do nothing
     * locally; they act only when redirected.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        val director = trackerDirector
        if (director != null && director.isRedirect("1e6a6e0b", 5)) {
            director.invocationDispatch("1e6a6e0b", 5, this, activity, savedInstanceState)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        val director = trackerDirector
        if (director != null && director.isRedirect("1e6a6e0b", 6)) {
            director.invocationDispatch("1e6a6e0b", 6, this, activity)
            // The return lets the redirected call fully replace the count update; without it both
            // would run.
            return
        }
        Logger.debug("onActivityStarted " + activity)
        // With activity A started (count 1, onForeground sent) and B started on top (count 2),
        // stopping A drops the count to 1 and sends nothing, so moving between activities never
        // reports background.
        startedCount++
        if (startedCount == 1) {
            inForeground = true
            for (listener in listeners) {
                // A listener's exception is dropped so the remaining listeners are still notified.
                // inForeground is already set before the loop.
                try {
                    listener.onForeground()
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        val director = trackerDirector
        if (director != null && director.isRedirect("1e6a6e0b", 7)) {
            director.invocationDispatch("1e6a6e0b", 7, this, activity)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        val director = trackerDirector
        if (director != null && director.isRedirect("1e6a6e0b", 8)) {
            director.invocationDispatch("1e6a6e0b", 8, this, activity)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        val director = trackerDirector
        if (director != null && director.isRedirect("1e6a6e0b", 9)) {
            director.invocationDispatch("1e6a6e0b", 9, this, activity)
            // As in onActivityStarted, the redirected call replaces the count update.
            return
        }
        Logger.debug("onActivityStopped " + activity)
        startedCount--
        if (startedCount <= 0) {
            inForeground = false
            for (listener in listeners) {
                // Exceptions are dropped here too, so one failing listener does not keep the rest
                // from being told.
                try {
                    listener.onBackground()
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        val director = trackerDirector
        if (director != null && director.isRedirect("1e6a6e0b", 10)) {
            director.invocationDispatch("1e6a6e0b", 10, this, activity, outState)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        val director = trackerDirector
        if (director != null && director.isRedirect("1e6a6e0b", 11)) {
            director.invocationDispatch("1e6a6e0b", 11, this, activity)
        }
    }
}
