/*
 * Turns the three outcomes of a human-machine verification into PassportFlow.reportVerify calls
 * for the flow given at construction. It passes actionType and duration through unchanged and
 * chooses the ManMachineVerify result constant by callback: cancel, fail or success.
 */
package account.dialog

import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.sdk.ui.IPorteGeeVerifyEventListener

class ManMachineVerifyListener(private val flow: PassportFlow) : IPorteGeeVerifyEventListener {
    companion object {
        /**
         * When set and isRedirect is true for the callback's index (0 cancel, 1 fail, 2 success),
         * the arguments go to invocationDispatch and nothing is reported here.
         */
        var runtimeDirector: RuntimeDirector? = null
    }

    override fun onCancel(actionType: String, duration: String) {
        if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector?.invocationDispatch(0, this, arrayOf(actionType, duration))
            return
        }
        PassportFlow.reportVerify(flow, actionType, ManMachineVerify.RESULT_CANCEL, duration)
    }

    override fun onFail(actionType: String, duration: String) {
        if (runtimeDirector?.isRedirect(1) == true) {
            runtimeDirector?.invocationDispatch(1, this, arrayOf(actionType, duration))
            return
        }
        PassportFlow.reportVerify(flow, actionType, ManMachineVerify.RESULT_FAIL, duration)
    }

    override fun onSuccess(actionType: String, duration: String) {
        if (runtimeDirector?.isRedirect(2) == true) {
            runtimeDirector?.invocationDispatch(2, this, arrayOf(actionType, duration))
            return
        }
        PassportFlow.reportVerify(flow, actionType, ManMachineVerify.RESULT_SUCCESS, duration)
    }
}
