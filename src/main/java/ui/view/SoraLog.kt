/*
 * Wraps android.util.Log behind one shared switch that starts off. Until setEnabled(true) is
 * called, every method drops its message, and the plain variants use the fixed tag that getTag
 * returns.
 */
package ui.view

import android.util.Log

object SoraLog {
    private var enabled = false
    private val TAG = "sora_ui"

    fun getTag(): String {
        return TAG
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun logDebug(msg: String) {
        if (enabled) Log.d(TAG, msg)
    }

    fun logDebugWithTag(tag: String, msg: String) {
        if (enabled) Log.d(tag, msg)
    }

    fun logError(msg: String) {
        if (enabled) Log.e(TAG, msg)
    }

    fun logErrorWithTag(tag: String, msg: String) {
        if (enabled) Log.e(tag, msg)
    }
}
