/*
 * Shows one dialog with a refuse button and a cancel button. Refuse closes the agreement interface
 * and then tells the presenter the agreement was refused. Cancel only dismisses the dialog, so the
 * screen stays open.
 */
package com.torvinor.module.ua

import android.app.AlertDialog
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.torvinor.module.ua.utils.UPTools
import com.torvinor.openapi.ComboApplication

/** Asks once more before an agreement screen is left refused. */
object ConfirmManager {
    fun showConfirmUI(presenter: BasePresenter, interfaceId: String) {
        // With no current activity it returns without asking, so nothing is refused and the screen
        // stays open.
        val activity = ComboApplication.getCurrentActivity() ?: return
        AlertDialog.Builder(activity)
            .setMessage(UPTools.getString("user_agreement_refuse_tips"))
            .setPositiveButton(UPTools.getString("refuse")) { _, _ ->
                ReplaceableUIManager.closeUserInterface(interfaceId)
                // Runs after the interface is closed, so the refusal is reported once the screen
                // is going away.
                presenter.refuseAndDestroy()
            }
            .setNegativeButton(UPTools.getString("cancel"), null)
            .show()
    }
}
