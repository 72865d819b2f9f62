package lifecycle2

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import com.landaren.sdk.rennotro.protocol.RennoTroProtocolActivity
import java.lang.ref.WeakReference
import ui.floatview.FloatingButton

/**
 * @ClassName:FloatActivityCallbacks
 */
class FloatActivityCallbacks(
    private val floatViewControl: FloatingButton
) : Application.ActivityLifecycleCallbacks {
    /**
     * Held weakly so a destroyed activity can still be collected, so get() may return null even
     * when this field is non-null.
     */
    private var currentActivity: WeakReference<Activity>? = null
    /**
     * Called when the given [Activity]'s [Activity.onCreate] method is
     * called.
     *
     * @param activity           The Activity being created.
     * @param savedInstanceState If the activity is being re-initialized after
     * previously being shut down then this Bundle contains the data it most
     * recently supplied in [Activity.onSaveInstanceState].
     * Note: Otherwise it is null. This value may be null.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    /**
     * Called when the given [Activity]'s [Activity.onDestroy] method is
     * called.
     *
     * @param activity The Activity being destroyed.
     */
    override fun onActivityDestroyed(activity: Activity) {
    }

    /**
     * Called when the given [Activity]'s [Activity.onPause] method is
     * called.
     *
     * @param activity The Activity being paused.
     */
    override fun onActivityPaused(activity: Activity) {
    }

    /**
     * Called when the given [Activity]'s [Activity.onResume] method is
     * called.
     *
     * @param activity The Activity being resumed.
     */
    override fun onActivityResumed(activity: Activity) {
        // RennoTroProtocolActivity never becomes the current activity and never gets the floating
        // button attached.
        if (activity !is RennoTroProtocolActivity) {
            Log.d("RennoTro", "onActivityResumed activity:${activity}")
            updateCurrentActivity(activity)
            // Attaching happens on every resume, even when this activity is already the current
            // one.
            floatViewControl.attachToActivity(activity)
        }
    }

    /**
     * Callers must null-check both the returned reference and its get() result.
     */
    fun getCurrentActivity(): WeakReference<Activity>? = this.currentActivity
    fun clearCurrentActivity() {
        // Clearing the referent means anyone still holding the returned reference also sees null.
        currentActivity?.clear()
        currentActivity = null
    }
    /**
     * A cleared reference yields null, which never equals the non-null activity, so a collected
     * activity is always replaced.
     */
    fun updateCurrentActivity(activity: Activity) {
        // 只有当前Activity与传入的不同时才进行更新
        if (currentActivity?.get() != activity) {
            // 创建新的弱引用
            currentActivity = WeakReference(activity)
        }
    }
    /**
     * Called when the given [Activity]'s [Activity.onSaveInstanceState] method
     * is called.
     *
     * @param activity           The Activity being saved.
     * @param outState The Bundle to which the Activity should write its state.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    /**
     * Called when the given [Activity]'s [Activity.onStart] method is
     * called.
     *
     * @param activity The Activity being started.
     */
    override fun onActivityStarted(activity: Activity) {
    }

    /**
     * Called when the given [Activity]'s [Activity.onStop] method is
     * called.
     *
     * @param activity The Activity being stopped.
     */
    override fun onActivityStopped(activity: Activity) {
    }
}
