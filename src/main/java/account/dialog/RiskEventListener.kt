/*
 * Reports four risk events against the flow given at construction, each as action 4 with a code
 * matching its method name, 18 to 21. Action 4 is the same number CustomDialogAction assigns to
 * RISK_DIALOG.
 */
package account.dialog

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.sdk.ui.IPorteRiskEventListener
import patch.PatchConstants.emptyArgs

class RiskEventListener(private val flow: PassportFlow) : IPorteRiskEventListener {
    companion object {
        /**
         * Each callback checks its own index, 0 through 3 in method order. When redirected, it
         * dispatches with no arguments and skips the report.
         */
        var runtimeDirector: RuntimeDirector? = null
    }

    override fun onRiskAction18() {
        if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector?.invocationDispatch(0, this, emptyArgs)
            return
        }
        PassportFlow.reportAction(flow, 4, 18)
    }

    override fun onRiskAction19() {
        if (runtimeDirector?.isRedirect(1) == true) {
            runtimeDirector?.invocationDispatch(1, this, emptyArgs)
            return
        }
        PassportFlow.reportAction(flow, 4, 19)
    }

    override fun onRiskAction20() {
        if (runtimeDirector?.isRedirect(2) == true) {
            runtimeDirector?.invocationDispatch(2, this, emptyArgs)
            return
        }
        PassportFlow.reportAction(flow, 4, 20)
    }

    override fun onRiskAction21() {
        if (runtimeDirector?.isRedirect(3) == true) {
            runtimeDirector?.invocationDispatch(3, this, emptyArgs)
            return
        }
        PassportFlow.reportAction(flow, 4, 21)
    }
}
