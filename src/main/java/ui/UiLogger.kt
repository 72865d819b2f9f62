/*
 * The error methods write to Logcat only after setEnabled(true), and logging starts out disabled.
 */
package ui

import android.util.Log

object UiLogger {
    val TAG = "sora_ui"

    private var enabled: Boolean = false

    fun setEnabled(isEnabled: Boolean) {
        enabled = isEnabled
    }

    fun logInfo(msg: String) {
    }

    fun logInfoTagged(tag: String, msg: String) {
    }

    fun logError(msg: String) {
        if (enabled) Log.e(TAG, msg)
    }

    fun logErrorTagged(tag: String, msg: String) {
        if (enabled) Log.e(tag, msg)
    }
}
