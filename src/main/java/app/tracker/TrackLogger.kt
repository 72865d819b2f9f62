/*
 * Sends debug and error messages to Android Log, under the shared tag or a caller's tag, only
 * while enabled is true; enabled starts false.
 */
package app.tracker

import android.util.Log

object TrackLogger {
    val TAG = "sora_tracker"

    var enabled: Boolean = false

    fun debug(msg: String) {
        if (enabled) {
            Log.d(TAG, msg)
        }
    }

    fun debugWithTag(tag: String, msg: String) {
        if (enabled) {
            Log.d(tag, msg)
        }
    }

    fun error(msg: String) {
        if (enabled) {
            Log.e(TAG, msg)
        }
    }

    fun errorWithTag(tag: String, msg: String) {
        if (enabled) {
            Log.e(tag, msg)
        }
    }
}
