/*
 * Bridges the buttons of the shared "Common.Alert" cover alert to an IPorteDialogEventListener and
 * reports each choice through PassportFlow.reportAction. Each report uses the flow of the owning
 * CustomDialogAction and the action number it chose. Close and back both shut the alert at once,
 * signal negative, and report code 17. Confirm signals positive, schedules CloseAlertRunnable, and
 * reports code 16.
 */
package account.dialog

import android.os.Handler
import android.os.Looper
import com.torvinor.module.platform.CommonUIManager
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.sdk.ui.IPorteDialogEventListener
import org.json.JSONObject
import patch.PatchConstants.emptyArgs

class AlertActionListener(
    private val action: CustomDialogAction,
    private val listener: IPorteDialogEventListener,
    private val reportAction: Int
) :
    CommonUIManager.IAlertAction {

    companion object {
        /**
         * When set and isRedirect is true for a method's index (0 close, 1 confirm, 2 back), the
         * call and its arguments go to invocationDispatch and the normal body is skipped.
         */
        var runtimeDirector: RuntimeDirector? = null
    }

    override fun onCloseButtonClick(data: JSONObject?, callback: INormalCallback?) {
        if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector?.invocationDispatch(0, this, arrayOf(data, callback))
            return
        }
        ReplaceableUIManager.closeUserInterface("Common.Alert")
        listener.onNegativeButtonClick()
        PassportFlow.reportAction(action.flow, reportAction, 17)
    }

    override fun onConfirmButtonClick(data: JSONObject?, callback: INormalCallback?) {
        if (runtimeDirector?.isRedirect(1) == true) {
            runtimeDirector?.invocationDispatch(1, this, arrayOf(data, callback))
            return
        }
        listener.onPositiveButtonClick()
        // 延迟关闭弹窗
        Handler(Looper.getMainLooper()).postDelayed(CloseAlertRunnable, 50)
        PassportFlow.reportAction(action.flow, reportAction, 16)
    }

    override fun onBackPressed() {
        if (runtimeDirector?.isRedirect(2) == true) {
            runtimeDirector?.invocationDispatch(2, this, emptyArgs)
            return
        }
        ReplaceableUIManager.closeUserInterface("Common.Alert")
        listener.onNegativeButtonClick()
        PassportFlow.reportAction(action.flow, reportAction, 17)
    }
}
