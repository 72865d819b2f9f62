/*
 * Keeps app-wide flags for foreground state and first launch and, in the main process, a list of
 * weak references to live activities that activity lifecycle callbacks keep up to date. The single
 * tracker comes from InstanceHolder, and registerLifecycleCallbacks reads
 * ApplicationHolder.getApplication, so setApplication must already have run. In other processes,
 * registration is replaced by looking up the "obrevo" service and calling its sdkInit. Every
 * accessor first checks a runtimeDirector hook and returns invocationDispatch's result instead
 * when it redirects.
 */
package app.sdk

import android.app.Activity
import android.os.Bundle
import app.dialog.SdkHolderLocator
import app.util4.ActivityLifecycleListener
import app.util4.AppUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import java.lang.ref.WeakReference

class AppLifecycleTracker {
    companion object {
        /**
         * Volatile, so a value written by setInForeground on one thread is seen by later reads on
         * others; PlayerServiceImpl reads it through isInForeground.
         */
        @Volatile
        private var inForeground: Boolean = false
        private var firstLaunch: Boolean = false

        @JvmField
        var runtimeDirector: RuntimeDirector? = null

        /**
         * Taken from InstanceHolder when the companion is initialised, so getInstance and
         * getMainInstance return the same tracker unless redirected.
         */
        private val instance: AppLifecycleTracker = InstanceHolder.getMainInstance()

        fun getInstance(): AppLifecycleTracker {
            val m = runtimeDirector
            if (m != null && m.isRedirect("1ca0332", 0)) {
                return m.invocationDispatch("1ca0332", 0, this, *EmptyArgs.EMPTY) as AppLifecycleTracker
            }
            return instance
        }

        fun isFirstLaunch(): Boolean {
            val m = runtimeDirector
            if (m != null && m.isRedirect("1ca0332", 3)) {
                return m.invocationDispatch("1ca0332", 3, this, *EmptyArgs.EMPTY) as Boolean
            }
            return firstLaunch
        }

        fun isInForeground(): Boolean {
            val m = runtimeDirector
            if (m != null && m.isRedirect("1ca0332", 1)) {
                return m.invocationDispatch("1ca0332", 1, this, *EmptyArgs.EMPTY) as Boolean
            }
            return inForeground
        }

        fun setFirstLaunch(value: Boolean) {
            val m = runtimeDirector
            if (m != null && m.isRedirect("1ca0332", 4)) {
                m.invocationDispatch("1ca0332", 4, this, value)
            } else {
                firstLaunch = value
            }
        }

        fun setInForeground(value: Boolean) {
            val m = runtimeDirector
            if (m != null && m.isRedirect("1ca0332", 2)) {
                m.invocationDispatch("1ca0332", 2, this, value)
            } else {
                inForeground = value
            }
        }
    }

    object InstanceHolder {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
        private val mainInstance: AppLifecycleTracker = AppLifecycleTracker()

        fun getMainInstance(): AppLifecycleTracker {
            val m = runtimeDirector
            if (m != null && m.isRedirect("-b596292", 0)) {
                return m.invocationDispatch("-b596292", 0, this, *EmptyArgs.EMPTY) as AppLifecycleTracker
            }
            return mainInstance
        }
    }

    /**
     * Weak references keep the list from holding destroyed activities in memory; entries are added
     * on create and removed on destroy.
     */
    private val activities: ArrayList<WeakReference<Activity>> = ArrayList()

    fun initObrevo() {
        val m = runtimeDirector
        if (m == null || !m.isRedirect("10d1146a", 2)) {
            // When findService returns null, nothing is initialised and the method returns
            // quietly.
            val obrevo = SdkHolderLocator.findService("obrevo")
            if (obrevo != null) {
                obrevo.sdkInit(ApplicationHolder.getApplication())
            }
        } else {
            m.invocationDispatch("10d1146a", 2, this, *EmptyArgs.EMPTY)
        }
    }

    fun registerLifecycleCallbacks() {
        // 注册生命周期回调
        val m = runtimeDirector
        if (m != null && m.isRedirect("10d1146a", 1)) {
            m.invocationDispatch("10d1146a", 1, this, *EmptyArgs.EMPTY)
            return
        }
        // Only the main process registers the callbacks, and it never calls initObrevo from here;
        // other processes call only initObrevo.
        if (AppUtils.isMainProcess(ApplicationHolder.getApplication())) {
            ApplicationHolder.getApplication().registerActivityLifecycleCallbacks(object : ActivityLifecycleListener() {
                // This hook belongs to the anonymous listener and is separate from the companion's
                // runtimeDirector.
                var runtimeDirector: RuntimeDirector? = null

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                    val m = runtimeDirector
                    if (m != null && m.isRedirect("4cd8202", 0)) {
                        m.invocationDispatch("4cd8202", 0, this, activity, savedInstanceState)
                        return
                    }
                    super.onActivityCreated(activity, savedInstanceState)
                    // Goes through getActivities, so a redirect at index 0 decides which list
                    // receives the new entry.
                    this@AppLifecycleTracker.getActivities().add(WeakReference(activity))
                }

                override fun onActivityDestroyed(activity: Activity) {
                    val m = runtimeDirector
                    if (m != null && m.isRedirect("4cd8202", 1)) {
                        m.invocationDispatch("4cd8202", 1, this, activity)
                        return
                    }
                    super.onActivityDestroyed(activity)
                    // Removing through the iterator avoids ConcurrentModificationException; every
                    // reference whose target equals the destroyed activity is removed, while
                    // references already cleared return null from get() and stay in the list.
                    val iterator = this@AppLifecycleTracker.getActivities().iterator()
                    while (iterator.hasNext()) {
                        val ref = iterator.next()
                        if (ref.get() == activity) {
                            iterator.remove()
                        }
                    }
                }
            })
        } else {
            initObrevo()
        }
    }

    /**
     * Returns the tracker's own mutable list, not a copy, so changes made by callers change the
     * tracked activities.
     */
    fun getActivities(): ArrayList<WeakReference<Activity>> {
        val m = runtimeDirector
        if (m != null && m.isRedirect("10d1146a", 0)) {
            @Suppress("UNCHECKED_CAST")
            return m.invocationDispatch("10d1146a", 0, this, *EmptyArgs.EMPTY) as ArrayList<WeakReference<Activity>>
        }
        return this.activities
    }
}
