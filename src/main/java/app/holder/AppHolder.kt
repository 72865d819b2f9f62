/*
 * Keeps the app's Application in a singleton; each accessor first asks the director in m__m
 * whether its index (0 for get, 1 for set) is redirected and, if so, routes the call through
 * invocationDispatch instead of the private field.
 */
package app.holder

import android.app.Application
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object AppHolder {

    @JvmField
    var m__m: RuntimeDirector? = null

    private var currentApplication: Application? = null

    // Both accessors let an installed hotfix patch take over the call.
    @JvmStatic
    var application: Application
        get() {
            val director = m__m
            if (director != null && director.isRedirect("20ddab73", 0)) {
                return director.invocationDispatch("20ddab73", 0, null) as Application
            }
            // With no redirect, reading before any assignment throws.
            return currentApplication
                ?: throw UninitializedPropertyAccessException("lateinit property playApp has not been initialized")
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("20ddab73", 1)) {
                director.invocationDispatch("20ddab73", 1, null, value)
                return
            }
            currentApplication = value
        }
}
