package com.torvinor.module.platform.view

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import com.torvinor.support.base.utils.WindowUtils

/**
 * Asks the player to confirm a login by QR code: the tips, then the risk note when there is one,
 * with a cancel (left) and a confirm (right) button.
 */
class QRConfirmDialog(
    activity: Activity,
    tips: String,
    riskNote: String?,
    cancel: String,
    sure: String
) : AlertDialog(activity, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen) {

    private val layout = EnsureTwoBtnLayout(
        activity,
        if (riskNote.isNullOrEmpty()) tips else "$tips\n\n$riskNote",
        cancel,
        sure
    )

    fun setLeftCallback(callback: () -> Unit) {
        layout.setLeftCallback(callback)
    }

    fun setRightCallback(callback: () -> Unit) {
        layout.setRightCallback(callback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)
        setCancelable(false)
        WindowUtils.onWindowCreate(window!!)
    }
}
