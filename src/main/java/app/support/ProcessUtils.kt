/*
 * Answers process and thread questions for the app. It reports whether the running process is the
 * main one, gives the process name from AppUtils, picks the log-info class for a feature name, and
 * checks whether a thread id is the main Looper's thread. Every method first defers to the m__m
 * director when it reports a redirect for that method's index.
 */
package app.support

import android.content.Context
import android.os.Looper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.wolf.base.entities.WolfHttpLogInfo
import app.util4.AppUtils
import wolf.monitor.MonitorHost

public object ProcessUtils {
    @JvmField
    var m__m: RuntimeDirector? = null

    public fun isMainProcess(context: Context?): Boolean {
        val director = m__m
        if (director != null && director.isRedirect("117c67e5", 0)) {
            return director.invocationDispatch("117c67e5", 0, this, context) as Boolean
        }
        // The main process is the one whose name equals the package name. A null context returns
        // false without looking up the process name.
        return context != null && context.packageName == getProcessName(context)
    }

    public fun getProcessName(context: Context?): String? {
        val director = m__m
        if (director != null && director.isRedirect("117c67e5", 1)) {
            return director.invocationDispatch("117c67e5", 1, this, context) as String?
        }
        // The context argument is not used; the name always comes from AppUtils.
        return AppUtils.getProcessName()
    }

    // Every name currently resolves to WolfHttpLogInfo.
    public fun getLogInfoClass(name: String): Class<*> {
        val director = m__m
        if (director != null && director.isRedirect("117c67e5", 2)) {
            return director.invocationDispatch("117c67e5", 2, this, name) as Class<*>
        }
        return if (name == MonitorHost.netFeature.name) {
            WolfHttpLogInfo::class.java
        } else {
            WolfHttpLogInfo::class.java
        }
    }

    public fun isMainThread(threadId: Long): Boolean {
        val director = m__m
        if (director != null && director.isRedirect("117c67e5", 3)) {
            return director.invocationDispatch("117c67e5", 3, this, threadId) as Boolean
        }
        // The id is compared against the main Looper's thread, for example a value taken from
        // Thread.currentThread().id on the calling thread.
        return Looper.getMainLooper().thread.id == threadId
    }
}
