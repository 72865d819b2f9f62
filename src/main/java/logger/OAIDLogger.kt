package logger

import android.util.Log

/** The log of the OAID service process. */
object OAIDLogger {
    private const val TAG = "oaid"

    fun info(msg: String) {
        Log.i(TAG, msg)
    }

    fun warn(msg: String, t: Throwable? = null) {
        Log.w(TAG, msg, t)
    }

    fun error(msg: String, t: Throwable? = null) {
        Log.e(TAG, msg, t)
    }
}
