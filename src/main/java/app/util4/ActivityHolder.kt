/*
 * Keeps one shared weak reference to an Activity and hands out a single holder through
 * getInstance. Each accessor first asks a RuntimeDirector whether its key and index are
 * redirected. If they are, the call goes to invocationDispatch and that result replaces the normal
 * body.
 */
package app.util4

import android.app.Activity
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.lang.ref.WeakReference

class ActivityHolder {
    /**
     * Weak so that the holder does not keep the Activity alive. Reads return null before any set,
     * or once the Activity has been collected.
     */
    private var activityRef: WeakReference<Activity?>? = null

    var activity:Activity?
        get() {

            runtimeDirector?.takeIf {
                it.isRedirect("-167a5722", 1)
            }?.run {
                return invocationDispatch("-167a5722", 1, this@ActivityHolder, *emptyArray<Any>()) as Activity?
            }
            return activityRef?.get()
        }
        set(value) {

            runtimeDirector?.takeIf {
                it.isRedirect("-167a5722", 0)
            }?.run {
                invocationDispatch("-167a5722", 0, this@ActivityHolder, *arrayOf<Any?>(value))
                return
            }
            activityRef = WeakReference(value)
        }

    private object SingletonHolder {
        var runtimeDirector: RuntimeDirector? = null
        val instance: ActivityHolder = ActivityHolder()
            get() {

                runtimeDirector?.takeIf {
                    it.isRedirect("57086241", 0)
                }?.run {
                    return invocationDispatch("57086241", 0, this@SingletonHolder, *emptyArray<Any>()) as ActivityHolder
                }
                return field
            }
    }

    companion object {
        var runtimeDirector: RuntimeDirector? = null
        var companionRuntimeDirector: RuntimeDirector? = null
        /**
         * Read once, when the companion initializes. So the SingletonHolder getter's redirect
         * check applies only to that first read, and later getInstance calls return this cached
         * value.
         */
        private val shared: ActivityHolder = SingletonHolder.instance

        fun getInstance(): ActivityHolder {

            companionRuntimeDirector?.takeIf {
                it.isRedirect("387696a6", 0)
            }?.run {
                return invocationDispatch("387696a6", 0, this@Companion, *emptyArray<Any>()) as ActivityHolder
            }
            return shared
        }
    }
}
