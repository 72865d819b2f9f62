/*
 * Thin wrappers over android.util.Log with the fixed tag OAID-KIT, each passing back Log's int
 * result.
 */
package oaid

import android.util.Log

object Logger {
    private const val TAG = "OAID-KIT"

    fun debug(msg: String): Int {
        return Log.d(TAG, msg)
    }

    fun warn(msg: String): Int {
        return Log.w(TAG, msg)
    }

    fun error(msg: String, tr: Throwable): Int {
        return Log.e(TAG, msg, tr)
    }

    fun warnWithThrowable(msg: String, tr: Throwable): Int {
        return Log.w(TAG, msg, tr)
    }
}
