package debug

import android.app.Activity
import app.dialog2.MessageRemarkDialog

/**
 * Shows a debug text (e.g. the streaming SDK's error code and message) in a plain dialog; callers
 * show it only while the debug panel is enabled.
 */
object DebugDialog {

    fun show(activity: Activity, text: String) {
        MessageRemarkDialog(activity).apply {
            title = "Debug"
            message = text
            cancelVisible = false
            onClose = { dismiss() }
        }.show()
    }
}
