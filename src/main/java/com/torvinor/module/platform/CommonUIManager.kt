package com.torvinor.module.platform

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import com.landaren.combo.ConfirmActivity
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ComboElement
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.DefaultActivityLikeListener
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager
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
     * Registers the "Common.Confirm" screen (ConfirmActivity) with title and a left and a right
     * button and shows it over the current activity; back counts as its own choice. Each choice
     * closes the screen through "Common.Confirm" itself.
     */
    fun showDefaultConfirm(title: String, btnLeft: String, btnRight: String, action: IConfirmAction) {
        val event = object : BaseActivityComboUIEvent<IUILifecycle>("Common.Confirm") {
            override fun getLifecyclePresenter(): IUILifecycle = IUILifecycle.NONE

            override fun show() {
                val activity = ComboApplication.getCurrentActivity() ?: return
                startActivity(activity, Intent(activity, ConfirmActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }

            override fun closeActivity(activity: Activity) {
                activity.finish()
            }
        }
        event.registerActivityLikeListener(object : DefaultActivityLikeListener() {
            override fun onBackPressed() {
                action.onBackPressed()
            }
        })
        val elements = ReplaceableUIManager.registerDefaultInterfaceImpl(event)
        elements.registerElement(ComboElementFactory.baseElement("Common.Confirm.Notice", { _, _ -> }, title, true, null))
        elements.registerElement(ComboElementFactory.baseElement("Common.Confirm.LeftButton", { args, callback -> action.onLeftButtonClick(args, callback) }, btnLeft, true, null))
        elements.registerElement(ComboElementFactory.baseElement("Common.Confirm.RightButton", { args, callback -> action.onRightButtonClick(args, callback) }, btnRight, true, null))
        ReplaceableUIManager.showUserInterface("Common.Confirm")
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

    /** A plain notice with one button that only closes it. */
    fun showDefaultAlert(message: String?, button: String) {
        showAlertUI(message ?: "", button, false, object : IAlertAction {
            override fun onConfirmButtonClick(json: JSONObject?, callback: INormalCallback?) {}

            override fun onCloseButtonClick(json: JSONObject?, callback: INormalCallback?) {}

            override fun onBackPressed() {}
        })
    }

    /**
     * Fills the "Common.Alert" screen the caller registered (notice, confirm, close, and a
     * checkbox whose ticks it keeps) and shows it; back goes to the action.
     */
    fun showAlertWithCheckBoxUI(
        message: String,
        button: String,
        checkBoxText: String,
        showClose: Boolean,
        showCheckBox: Boolean,
        action: IAlertAction
    ) {
        val event = ReplaceableUIManager.getInterfaceEvent("Common.Alert")
        event.registerActivityLikeListener(object : DefaultActivityLikeListener() {
            override fun onBackPressed() {
                action.onBackPressed()
            }
        })
        val elements = event.elementsManager()
        elements.registerElement(ComboElementFactory.baseElement("Common.Alert.Notice", { _, _ -> }, message, true, null))
        elements.registerElement(ComboElementFactory.baseElement("Common.Alert.CloseButton", { args, callback -> action.onCloseButtonClick(args, callback) }, "", showClose, null))
        elements.registerElement(ComboElementFactory.baseElement("Common.Alert.ConfirmButton", { args, callback -> action.onConfirmButtonClick(args, callback) }, button, true, null))
        lateinit var checkBox: ComboElement
        checkBox = ComboElementFactory.baseElement("Common.Alert.CheckBox", { args, _ -> checkBox.isChecked = args.optBoolean("checked") }, checkBoxText, showCheckBox, null)
        elements.registerElement(checkBox)
        ReplaceableUIManager.showUserInterface("Common.Alert")
    }
}
