package monitor

import android.content.Context
import wolf.monitor.MonitorHost
import wolf.monitor.WolfLogger

/**
 * The debug panel's exception monitor: while open, each crash it is told of goes to the panel log
 * with its thread and stack.
 */
class CrashReporter : MonitorHost {
    @Volatile
    private var open = false

    override fun getFeatureInfo(): MonitorHost.FeatureInfo = MonitorHost.exceptionFeature

    override fun init(ctx: Context) {
        open = true
    }

    override fun open(enable: Boolean) {
        open = enable
    }

    override fun close() {
        open = false
    }

    override fun isOpen(): Boolean = open

    fun reportCrash(e: Throwable, thread: Thread) {
        if (!open) return
        WolfLogger.logErrorWithTag(TAG, "crash on ${thread.name}: ${WolfLogger.getStackTraceText(e)}")
    }

    companion object {
        private const val TAG = "wolf-exception"
    }
}
