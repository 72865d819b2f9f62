/*
 * Crash callback contract; observers whose handler is null receive nothing.
 */
package activitytrack

import android.os.Handler

interface CrashObserver {
    fun onCrash(thread: Thread, throwable: Throwable)
    val handler: Handler?
}
