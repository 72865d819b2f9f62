/*
 * Shows a cover alert for a custom account dialog request and reports it. When invoked as a
 * seven-argument function, it forwards to showCustomDialog. That method maps the dialog type to an
 * action number and builds an AlertActionListener holding this action, so later button presses
 * report against the same flow and number. It then picks the message and positive label, shows the
 * alert, and reports code 15.
 */
package account.dialog

import android.content.Context
import com.torvinor.module.platform.CommonUIManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaren.combo.language.MultiLangManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.sdk.ui.IPorteDialogEventListener
import com.landaren.platform.account.sdk.ui.PorteCustomDialogType

/**
 * 拉起自定义弹窗
 * */
class CustomDialogAction(val flow: PassportFlow) :
    Function7<Context, PorteCustomDialogType, String, String, String, String, IPorteDialogEventListener, Unit> {
    companion object {
        /**
         * If set and index 0 is redirected, showCustomDialog hands all seven arguments to
         * invocationDispatch and shows nothing itself.
         */
        var runtimeDirector: RuntimeDirector? = null
    }

    fun showCustomDialog(
        context: Context,
        type: PorteCustomDialogType,
        title: String,
        message: String,
        negStr: String,
        positiveButtonText: String,
        eventListener: IPorteDialogEventListener
    ) {
        if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector?.invocationDispatch(
                0,
                this,
                arrayOf(context, type, title, message, negStr, positiveButtonText, eventListener)
            )
            return
        }

        // This action number is used in every report for the dialog. PROTECT_BAN_DIALOG gives 3
        // and RISK_DIALOG gives 4. Any other type keeps 0, so a CAMERA_PERMISSION_DIALOG shows,
        // confirms and closes with action 0.
        var action = 0

        when (type) {
            PorteCustomDialogType.PROTECT_BAN_DIALOG -> {
                action = 3
            }

            PorteCustomDialogType.RISK_DIALOG -> {
                action = 4
            }

            else -> {
            }
        }

        val listener = AlertActionListener(this, eventListener, action)
        // The caller's message is shown only for RISK_DIALOG and PROTECT_BAN_DIALOG. The two
        // camera types replace it with localized tips, and any other type shows neither the
        // caller's message nor a positive label.
        var showMsg = message
        var showPosText = ""
        when (type) {
            PorteCustomDialogType.RISK_DIALOG -> {
                showPosText = MDKTools.getString("ensure")
            }
            PorteCustomDialogType.PROTECT_BAN_DIALOG -> {
                showPosText = MDKTools.getString("login_reset_password")
            }
            PorteCustomDialogType.CAMERA_PERMISSION_DIALOG -> {
                showMsg = MDKTools.getString("real_people_request_camera_tip")
                showPosText = MultiLangManager.getString("tips_button_confirm")
            }
            PorteCustomDialogType.CAMERA_GO_SETTING_DIALOG -> {
                showMsg = MDKTools.getString("real_people_setting_camera_tip")
                showPosText = MDKTools.getString("combo_qrcode_goto_setting")
            }
            else -> {
                showMsg = ""
            }
        }
        CommonUIManager.showCoverAlert(
            showMsg,
            showPosText,
            true,
            listener
        )
        PassportFlow.reportAction(flow, action, 15)
    }

    override fun invoke(
        context: Context,
        type: PorteCustomDialogType,
        title: String,
        msg: String,
        negStr: String,
        posStr: String,
        iPorteDialogEventListener: IPorteDialogEventListener
    ) {
        showCustomDialog(context, type, title, msg, negStr, posStr, iPorteDialogEventListener)
    }
}
