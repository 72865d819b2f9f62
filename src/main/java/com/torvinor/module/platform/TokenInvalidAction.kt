package com.torvinor.module.platform

import android.app.Activity
import android.app.AlertDialog
import com.torvinor.openapi.ComboApplication

/**
 * The login has expired: tells the player with msg; confirming closes the SDK page in front and
 * runs onConfirm (the caller's failure path).
 */
object TokenInvalidAction {
    operator fun invoke(activity: Activity?, msg: String?, onConfirm: (() -> Unit)?) {
        val host = activity ?: ComboApplication.getCurrentActivity()
        if (host == null) {
            onConfirm?.invoke()
            return
        }
        host.runOnUiThread {
            AlertDialog.Builder(host)
                .setMessage(msg ?: "")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    ComboApplication.finishCurrentSDKActivity()
                    onConfirm?.invoke()
                }
                .show()
        }
    }
}
