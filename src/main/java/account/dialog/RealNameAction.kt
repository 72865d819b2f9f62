/*
 * Opens the real-name view through RealNameManager when called as a three-argument function. It
 * passes the login type as given, which may be null, along with the listener and fixed second and
 * third arguments.
 */
package account.dialog

import android.app.Activity
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.ui.IPorteRealNameEventListener

class RealNameAction : Function3<Activity, LoginType?, IPorteRealNameEventListener, Unit> {

    companion object {
        /**
         * Redirecting index 0 sends the activity, login type and listener to invocationDispatch
         * instead.
         */
        var runtimeDirector: RuntimeDirector? = null
    }

    override fun invoke(activity: Activity, loginType: LoginType?, eventListener: IPorteRealNameEventListener) {
        if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector?.invocationDispatch(0, this, arrayOf(activity, loginType, eventListener))
            return
        }
        RealNameManager.getInstance().passportOpenRealName(loginType, "", true, eventListener)
    }
}
