/*
 * Holds an activity through a WeakReference, so both getters return null before setActivity is
 * called or after the activity has been garbage-collected.
 */
package app.page.lifecycle

import androidx.appcompat.app.AppCompatActivity
import java.lang.ref.WeakReference
import kotlin.reflect.KClass

/**
 * 以弱引用持有Activity，避免内存泄漏
 */
abstract class WeakActivityHolder : StatusProvider {
    private var activityRef: WeakReference<AppCompatActivity> = WeakReference(null)

    val currentActivity: AppCompatActivity?
        get() {
            return activityRef.get()
        }

    val activity: AppCompatActivity?
        get() {
            return activityRef.get()
        }

    fun setActivity(lifecycleOwner: AppCompatActivity) {
        // Each call replaces the reference with a new one, dropping any earlier activity.
        activityRef = WeakReference(lifecycleOwner)
    }

    override fun <T : PageStatus> getStatus(statusClass: KClass<T>): T? {
        return null
    }
}
