// Stand-in for the TapTap login SDK (an outside sign-in service not built here): it holds the calls the account SDK makes; a login answers with an error, as no TapTap sign-in is available.
package taplogin

import android.app.Activity
import com.taptap.sdk.CallBackManager
import com.taptap.sdk.LoginResponse

class LoginManager private constructor() {
    private var callback: LoginCallback<LoginResponse>? = null

    fun registerCallback(callBackManager: CallBackManager, callback: LoginCallback<LoginResponse>) {
        this.callback = callback
    }

    /** No TapTap sign-in can run here: the registered callback hears an error. */
    fun login(activity: Activity?, vararg permissions: String) {
        callback?.onError(IllegalStateException("TapTap login is not available"))
    }

    companion object {
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}
