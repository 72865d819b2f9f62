package com.landaRen.sdk.platform.common.utils

import com.torvinor.module.platform.CommonUIManager
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

/** Asks the player to accept the user agreement and privacy policy before a login goes on. */
object AgreeAlertManager {

    /** Each choice closes the confirm; agreeing then runs onAgree, declining or back leaves the page as it is. */
    @JvmStatic
    fun showDefaultAgreeAlert(onAgree: () -> Unit) {
        CommonUIManager.showDefaultConfirm(
            MDKTools.getString("agreement_alert"),
            MDKTools.getString("cancel"),
            MDKTools.getString("agree"),
            object : CommonUIManager.IConfirmAction {
                override fun onLeftButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
                    ReplaceableUIManager.closeUserInterface("Common.Confirm")
                }

                override fun onRightButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
                    ReplaceableUIManager.closeUserInterface("Common.Confirm")
                    onAgree()
                }

                override fun onBackPressed() {
                    ReplaceableUIManager.closeUserInterface("Common.Confirm")
                }
            }
        )
    }
}
