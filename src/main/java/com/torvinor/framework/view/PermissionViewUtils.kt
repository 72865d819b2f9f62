/*
 * Shows a permission notice through the replaceable "Common.Alert" UI event and sends its button
 * presses and back key to a caller's IAlertAction. showPermissionAlert first registers a default
 * implementation whose show() starts AlertActivity from the current activity. Then showAlertUI
 * fetches the event by that same key, attaches a back listener, registers the notice, close,
 * confirm and checkbox elements, and asks the manager to show it.
 */
package com.torvinor.framework.view

import android.app.Activity
import android.content.Intent
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.AlertActivity
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.DefaultActivityLikeListener
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

object PermissionViewUtils {

    /**
     * Receives the alert's callbacks; the two button methods get the args and callback that the
     * element handlers below pass through.
     */
    interface IAlertAction {
        fun onCloseButtonClick(args: JSONObject?, callback: INormalCallback?)
        fun onConfirmButtonClick(args: JSONObject?, callback: INormalCallback?)
        fun onBackPressed()
    }

    fun showPermissionAlert(notice: String, confirmBtnText: String, showCloseButton: Boolean, action: IAlertAction) {
        ReplaceableUIManager.registerDefaultInterfaceImpl(object : BaseActivityComboUIEvent<IUILifecycle>("Common.Alert") {

            override fun getLifecyclePresenter(): IUILifecycle = IUILifecycle.NONE

            override fun show() {
                val mainActivity = ComboApplication.getCurrentActivity()
                val intent = Intent(mainActivity, AlertActivity::class.java)
                // Android requires NEW_TASK when an activity is started from a context that is not
                // an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(mainActivity, intent)
            }

            override fun closeActivity(activity: Activity) {
                activity.finish()
            }
        })
        showAlertUI(notice, confirmBtnText, showCloseButton, action)
    }

    private fun showAlertUI(notice: String, confirmBtnText: String, showCloseButton: Boolean, action: IAlertAction) {

        // This key matches the one the default implementation was registered under in
        // showPermissionAlert.
        val commonAlertEvent = ReplaceableUIManager.getInterfaceEvent("Common.Alert")

        commonAlertEvent.registerActivityLikeListener(object : DefaultActivityLikeListener() {

            override fun onBackPressed() {
                action.onBackPressed()
            }

        })

        // The notice carries the text and ignores clicks; the fourth argument is the slot that
        // receives showCloseButton below, fixed to true here.
        commonAlertEvent.elementsManager().registerElement(ComboElementFactory.baseElement("Common.Alert.Notice", { _, _ -> }, notice, true, null))
        commonAlertEvent.elementsManager().registerElement(ComboElementFactory.baseElement("Common.Alert.CloseButton", { args, callback -> action.onCloseButtonClick(args, callback) }, "", showCloseButton, null))

        commonAlertEvent.elementsManager().registerElement(ComboElementFactory.baseElement("Common.Alert.ConfirmButton", { args, callback -> action.onConfirmButtonClick(args, callback) }, confirmBtnText, true, null))
        // The checkbox gets false in that slot and a no-op handler.
        commonAlertEvent.elementsManager().registerElement(ComboElementFactory.baseElement("Common.Alert.CheckBox", { _, _ -> }, "", false, null))

        // Runs last, after the listener and all four elements are registered.
        ReplaceableUIManager.showUserInterface("Common.Alert")
    }
}
