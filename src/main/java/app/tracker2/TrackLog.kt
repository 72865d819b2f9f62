/*
 * Writes logs under one tag and filters debug and verbose output by level, while errors always
 * print.
 */
package app.tracker2

import android.util.Log

object TrackLog {

    const val TAG = "[Aerial-log]"

    const val LEVEL_ERROR = 1
    const val LEVEL_DEBUG = 2
    const val LEVEL_VERBOSE = 3
    /**
     * Higher levels print more. At the default LEVEL_ERROR only errors print, and LEVEL_VERBOSE
     * (3) enables both debug and verbose output.
     */
    var level: Int = LEVEL_ERROR

    fun debug(msg: String) {
        if (level >= LEVEL_DEBUG) Log.d(TAG, msg)
    }

    fun error(msg: String): Int {
        return Log.e(TAG, msg)
    }

    fun verbose(msg: String) {
        if (level >= LEVEL_VERBOSE) Log.v(TAG, msg)
    }
}
