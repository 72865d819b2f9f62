/*
 * Exposes a monitor entry point whose calls leave no state behind. ENABLED is the compile-time
 * constant false, and both intent factories return a new empty Intent. The clear, dismiss,
 * collector and initialize methods have empty bodies, so callers may invoke them in any order or
 * not at all.
 */
package app.monitor

import android.content.Context
import android.content.Intent
import kotlin.DeprecationLevel
import kotlin.ReplaceWith

object MonitorEntry {
    const val ENABLED: Boolean = false

    const val MODE_FIRST: Int = 1
    const val MODE_SECOND: Int = 2

    @JvmStatic
    fun getLaunchIntent(context: Context): Intent = Intent()

    @JvmStatic
    @Deprecated(
        message = "This fun will be removed in 4.x release",
        level = DeprecationLevel.WARNING,
        replaceWith = ReplaceWith("Chucker.getLaunchIntent(context)")
    )
    fun getLaunchIntentForScreen(
        context: Context,
        screen: Int
    ): Intent = Intent()

    fun isEnabled(): Boolean {
        return ENABLED
    }

    @JvmStatic
    fun dismissNotifications(context: Context) {
        //empty
    }

    @JvmStatic
    fun clearData(context: Context) {
        //empty
    }

    @JvmStatic
    fun setCollector(collector: RetentionConfig) {
        //empty
    }

    @Deprecated(
        message = "This variable will be removed in 4.x release"
    )
    fun clearDatabase() {
        //empty
    }

    @Deprecated(
        message = "This variable will be removed in 4.x release"
    )
    fun clearNotifications() {
        //empty
    }

    fun initialize() {
        //empty
    }
}
