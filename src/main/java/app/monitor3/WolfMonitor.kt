/*
 * Keeps a process-wide registry of monitors, which gets a crash reporter and an HTTP log
 * interceptor the first time the object is used. init must run once with the Application before
 * any monitor starts. It saves the config flags and then starts each monitor whose saved flag is
 * on. A lifecycle callback records the resumed activity and notifies the resume callbacks.
 */
package app.monitor3

import android.app.Activity
import android.app.Application
import app.panel.AutoOpenConfig
import app.support.ActivityLifecycleHandler
import monitor.CrashReporter
import monitor.HttpLogInterceptor
import okhttp3.Interceptor
import java.lang.ref.WeakReference
import wolf.monitor.MonitorHost
import wolf.monitor.MonitorPrefs
import wolf.monitor.WolfLogger

object WolfMonitor {
    /**
     * Assigned only in init, so reading it before then throws.
     */
    lateinit var application: Application
    private var initialized = false
    private var currentActivity: WeakReference<Activity>? = null
    private val monitorMap = LinkedHashMap<String, MonitorHost>()
    private var resumeCallbacks = HashSet<ResumeCallback>()
    var config = AutoOpenConfig()

    val currentActivityName: String
        get() = currentActivity?.get()?.javaClass?.name ?: ""

    val auxMonitor: Interceptor
        get() = findMonitor<HttpLogInterceptor>() ?: HttpLogInterceptor()

    /**
     * Returns the first registered monitor of type T, in insertion order, or null if there is
     * none.
     */
    private inline fun <reified T : MonitorHost> findMonitor() =
        monitorMap.values.find { it is T } as? T

    fun init(application: Application, config_: AutoOpenConfig) {
        WolfLogger.logInfo("WolfMonitor init! isInit:$initialized")
        // Repeat calls stop here, so lifecycle callbacks are registered only once and any later
        // config is ignored.
        if (initialized) return
        this.config = config_
        this.application = application
        application.registerActivityLifecycleCallbacks(ActivityCallbacks())
        // Saving these flags first means the loop below starts every monitor named in the config.
        config.autoOpenMonitors.forEach {
            MonitorPrefs.setMonitorEnabled(application, it, true)
        }
        monitorMap.values.forEach {
            if (MonitorPrefs.getMonitorEnabled(application,
                    it.getFeatureInfo().name)) {
                it.init(application)
                // This also adds monitors that were turned on by flags saved earlier.
                config.autoOpenMonitors.add(it.getFeatureInfo().name)
                WolfLogger.logInfoWithTag("wolf-monitor",
                    "monitor auto open : ${it.getFeatureInfo().name} ")
            }
        }
        initialized = true
        WolfLogger.logInfo("WolfMonitor init success!!")
    }

    fun reportCrash(e: Throwable, thread: Thread) {
        findMonitor<CrashReporter>()?.reportCrash(e, thread)
    }

    class ActivityCallbacks : ActivityLifecycleHandler() {
        override fun onActivityResumed(activity: Activity) {
            currentActivity = WeakReference(activity)
            resumeCallbacks.forEach {
                it.onResume()
            }
        }
    }

    interface ResumeCallback {
        fun onResume()
    }

    init {
        run {
            // register the built-in monitors
            MonitorHost.apply {
                monitorMap[exceptionFeature.name] = CrashReporter()
                monitorMap[netFeature.name] = HttpLogInterceptor()
            }
        }
    }

}
