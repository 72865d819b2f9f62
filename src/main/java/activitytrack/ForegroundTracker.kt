/*
 * Turns activity start and stop callbacks into app-wide foreground and background events by
 * counting starts against stops. onForeground fires when the start count reaches 1. onBackground
 * fires when the stops catch up with the starts outside a configuration change, and both counters
 * then reset. Subclasses override the two hooks, and the instance only sees events once it is
 * registered for lifecycle callbacks.
 */
package activitytrack

import android.app.Activity
import android.app.Application
import android.os.Bundle

open class ForegroundTracker : Application.ActivityLifecycleCallbacks {
    private var startedCount = 0
    private var stoppedCount = 0
    private var activityHash: Int? = null
    private var changingConfigs = false

    private fun isInBackground(): Boolean {
        return startedCount <= stoppedCount
    }

    open fun onForeground() {
    }

    open fun onBackground() {
    }

    override fun onActivityStarted(activity: Activity) {
        if (++startedCount == 1) {
            activityHash = activity.hashCode() // 设置第一个启动Activity的Hash值
            onForeground()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        changingConfigs = activity.isChangingConfigurations

        // When only one start has been counted, a stop from an activity other than the first one
        // clears the stop count instead of adding to it.
        if (startedCount == 1 && (activityHash == null || activity.hashCode() != activityHash)) {
            stoppedCount = 0 // 停止的不是首个启动的Activity时重置停止计数
            return
        }

        ++stoppedCount

        // During a rotation the counters are not reset, so the recreated activity's start raises
        // startedCount to 2, no second onForeground fires, and its later stop ends in
        // onBackground.
        if (isInBackground() && !changingConfigs) {
            startedCount = 0
            stoppedCount = 0
            onBackground()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle
    ) {
    }

    override fun onActivityDestroyed(activity: Activity) {}
}
