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

    /** The buttons of a one-button alert: confirm, close (the corner button) and back. */
    interface IAlertAction {
        fun onConfirmButtonClick(json: JSONObject?, callback: INormalCallback?)

        fun onCloseButtonClick(json: JSONObject?, callback: INormalCallback?)

        fun onBackPressed()
    }

    /**
     * Shows message with one confirm button over the current activity; showClose adds a close
     * button. With no activity in front, nothing is shown.
     */
    fun showAlertUI(message: String, button: String, showClose: Boolean, action: IAlertAction) {
        val activity = ComboApplication.getCurrentActivity() ?: return
        activity.runOnUiThread {
            val builder = AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(button) { _, _ -> action.onConfirmButtonClick(null, null) }
                .setOnCancelListener { action.onBackPressed() }
            if (showClose) {
                builder.setNegativeButton(android.R.string.cancel) { _, _ -> action.onCloseButtonClick(null, null) }
            }
            builder.show()
        }
    }
}
