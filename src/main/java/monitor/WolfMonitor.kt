/*
 * Keeps a singleton registry of monitors, seeded with a crash monitor and a network monitor keyed
 * by their type id, and opens them once when init runs. init stores the config and application,
 * registers a lifecycle tracker, and persists every configured id as open through MonitorSwitch.
 * It then opens each registered monitor whose switch reads open. The tracker keeps the last
 * resumed activity weakly and notifies foreground listeners.
 */
package monitor

import android.app.Activity
import android.app.Application
import monitor.config.MonitorConfig
import monitor.core.Logger
import monitor.core.Monitor
import monitor.core.MonitorSwitch
import monitor.impl.CrashMonitor
import monitor.impl.NetworkMonitor
import monitor.lifecycle.ActivityLifecycleAdapter
import okhttp3.Interceptor
import java.lang.ref.WeakReference

/**
 * 监控器管理类，提供统一的初始化入口。
 */
object WolfMonitor {

    /**
     * Set only inside init, so reading it before init throws UninitializedPropertyAccessException.
     */
    lateinit var application: Application

    /**
     * 监控器集合，key为监控器id
     */
    val monitors = linkedMapOf<String, Monitor>()

    /**
     * Replaced by the config passed to init, and init adds the id of each monitor it opens to
     * enabledMonitors.
     */
    var config: MonitorConfig = MonitorConfig()

    var initialized = false

    /**
     * A weak reference does not keep a finished activity alive, so currentActivityName gives an
     * empty string once it is collected or before any resume.
     */
    private var currentActivity: WeakReference<Activity>? = null

    private var foregroundListeners = hashSetOf<ForegroundListener>()

    /**
     * Runs on first access to the object, before init. The linked map keeps insertion order, so
     * the crash monitor is opened before the network monitor.
     */
    init {
        monitors[Monitor.crashType.id] = CrashMonitor()
        monitors[Monitor.netType.id] = NetworkMonitor()
    }

    /**
     * 当前界面类名
     */
    val currentActivityName: String
        get() = currentActivity?.get()?.javaClass?.name ?: ""

    /**
     * 获取监控器
     */
    inline fun <reified T : Monitor> getMonitor(): T? {
        // Returns the first monitor, in insertion order, that is an instance of T, or null.
        return monitors.entries.firstOrNull { it.value is T }?.value as? T
    }

    /**
     * 获取一个给okhttpClient用的拦截器，用于网络监控
     */
    fun getNetworkInterceptor(): Interceptor {
        // If no NetworkMonitor is registered, the returned interceptor is a new instance that init
        // never opened.
        return getMonitor<NetworkMonitor>() ?: NetworkMonitor()
    }

    /**
     * 初始化监控器，重复调用不会再次初始化
     * @param application
     * @param config_ 监控配置
     */
    fun init(application: Application, config_: MonitorConfig) {
        Logger.info("WolfMonitor init! isInit:$initialized")
        // A second call returns right after logging, so its application and config are ignored.
        if(initialized) { return }

        // 初始化配置
        WolfMonitor.config = config_
        WolfMonitor.application = application
        // 初始化前台监听器
        application.registerActivityLifecycleCallbacks(ForegroundTracker())
        // 将配置中的监控器持久化为打开
        config.enabledMonitors.forEach { id ->
            MonitorSwitch.setOpen(application, id, true)
        }
        // 遍历自动打开监控器
        monitors.values.forEach{
            // The switch is read back from what MonitorSwitch stores, so a monitor not listed in
            // this config can still be opened here.
            if(MonitorSwitch.isOpen(application, it.type.id)){
                it.open(application)
                config.enabledMonitors.add(it.type.id)
                Logger.debug("wolf-monitor", "monitor auto open : ${it.type.id} ")
            }
        }
        initialized = true
        Logger.info("WolfMonitor init success!!")
    }

    /**
     * 外部崩溃上报接口
     */
    fun reportCrash(e: Throwable, thread: Thread) {
        // Does nothing when no CrashMonitor is registered.
        val crashMonitor = monitors.values.firstOrNull { it is CrashMonitor } as CrashMonitor?
        crashMonitor?.report(e, thread)
    }

    /**
     * 前台监听：记录当前界面并通知监听器
     */
    private class ForegroundTracker : ActivityLifecycleAdapter() {

        override fun onActivityResumed(activity: Activity) {
            // Each resume replaces the reference, so it always points at the most recently resumed
            // activity, and listeners hear every resume, not only returns from background.
            currentActivity = WeakReference(activity)
            foregroundListeners.forEach { listener ->
                listener.onForeground()
            }
        }

    }

    /**
     * 前台监听器
     */
    interface ForegroundListener {
        /**
         * 当有页面刚显示时，会回调
         */
        fun onForeground()
    }

}
