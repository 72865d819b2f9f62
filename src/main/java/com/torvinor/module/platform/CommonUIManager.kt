package com.torvinor.module.platform

import android.app.AlertDialog
import com.landaren.combo.interf.INormalCallback
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject

/** The common dialogs the SDK modules show over the current activity. */
object CommonUIManager {

    /** The buttons of a two-button confirm: left (cancel), right (confirm) and back. */
    interface IConfirmAction {
        fun onLeftButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?)

        fun onRightButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?)

        fun onBackPressed()
    }

    /**
     * Shows title with a left and a right button over the current activity; back counts as its
     * own choice. With no activity in front, nothing is shown.
     */
    fun showDefaultConfirm(title: String, btnLeft: String, btnRight: String, action: IConfirmAction) {
        val activity = ComboApplication.getCurrentActivity() ?: return
        activity.runOnUiThread {
            AlertDialog.Builder(activity)
                .setMessage(title)
                .setNegativeButton(btnLeft) { _, _ -> action.onLeftButtonClick(null, null) }
                .setPositiveButton(btnRight) { _, _ -> action.onRightButtonClick(null, null) }
                .setOnCancelListener { action.onBackPressed() }
                .show()
        }
    }
}
