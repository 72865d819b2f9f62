/*
 * Opens the account reactivation view and reports to the given listener. When invoked as a
 * seven-argument function, it forwards every argument to openReactivate. openReactivate passes
 * only loginType and eventListener on to ReactivateManager.passportOpenReactivateView.
 */
package account.dialog

import android.app.Activity
import com.landaRen.sdk.platform.module.login.reactive.ReactivateManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.ui.IPorteReactivateEventListener

/**
 * 重新激活账号
 * */
object ReactivateAction :
    Function7<Activity, LoginType, String, String, String, String, IPorteReactivateEventListener, Unit> {
    /**
     * If set and index 0 is redirected, openReactivate passes all seven arguments, in declaration
     * order, to invocationDispatch and does not open the view.
     */
    var runtimeDirector: RuntimeDirector? = null

    fun openReactivate(
        context: Activity,
        loginType: LoginType,
        ticket: String,
        token: String,
        params: String,
        transfer: String,
        eventListener: IPorteReactivateEventListener
    ) {
        if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector?.invocationDispatch(
                0,
                this,
                arrayOf(context, loginType, ticket, token, params, transfer, eventListener)
            )
            return
        }
        ReactivateManager.passportOpenReactivateView(loginType, eventListener)
    }

    override fun invoke(
        context: Activity,
        type: LoginType,
        ticket: String,
        token: String,
        params: String,
        transfer: String,
        iPorteReactivateEventListener: IPorteReactivateEventListener
    ) {
        // The parameter names differ from openReactivate's, but the order is the same, so each
        // argument lands in the matching slot.
        openReactivate(context, type, ticket, token, params, transfer, iPorteReactivateEventListener)
    }

}
