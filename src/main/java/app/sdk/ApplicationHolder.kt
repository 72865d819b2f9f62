/*
 * Holds the process Application: setApplication stores it and getApplication returns it, each
 * unless runtimeDirector redirects the call, which here passes null as the receiver.
 */
package app.sdk

import android.app.Application
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

object ApplicationHolder {
    /**
     * Reading it before setApplication has run throws UninitializedPropertyAccessException.
     */
    private lateinit var playApp: Application

    @JvmField
    var runtimeDirector: RuntimeDirector? = null

    @JvmStatic
    fun getApplication(): Application {
        val m = runtimeDirector
        if (m != null && m.isRedirect("20ddab73", 0)) {
            return m.invocationDispatch("20ddab73", 0, null, *EmptyArgs.EMPTY) as Application
        }
        return playApp
    }

    @JvmStatic
    fun setApplication(application: Application) {
        val m = runtimeDirector
        if (m == null || !m.isRedirect("20ddab73", 1)) {
            playApp = application
        } else {
            m.invocationDispatch("20ddab73", 1, null, application)
        }
    }
}
