/*
 * Keeps only a mutable showNotification flag taken from the constructor, defaulting to true. The
 * context and retention period are accepted but not stored, and logError ignores both of its
 * arguments.
 */
package app.monitor

import android.content.Context
import com.chuckerteam.chucker.api.RetentionManager
import kotlin.DeprecationLevel
import kotlin.ReplaceWith

class RetentionConfig @JvmOverloads constructor(
    context: Context,
    showNotification: Boolean = true,
    retentionPeriod: RetentionManager.Period = RetentionManager.Period.ONE_WEEK
) {
    var showNotification = showNotification
    @Deprecated(
        message = "This fun will be removed in 4.x release as part of Throwable functionality removal.",
        level = DeprecationLevel.WARNING,
        replaceWith = ReplaceWith("")
    )
    fun logError(throwable: Any?, path: Any?) {
        Unit
    }
}
