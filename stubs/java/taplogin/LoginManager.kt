// Stand-in for the TapTap login SDK (an outside sign-in service not built here): it holds the calls the account SDK makes; a login authorizes the TapTap user a test signed in on this device (taplogin.LoginManager.tapTapUser) and answers with that user's access token (kid: the user, mac_key: the MD5 of it), or with an error when none is signed in.
package taplogin

import android.app.Activity
import com.taptap.sdk.AccessToken
import com.taptap.sdk.CallBackManager
import com.taptap.sdk.LoginResponse
import java.security.MessageDigest

class LoginManager private constructor() {
    private var callback: LoginCallback<LoginResponse>? = null

    /** The TapTap user signed in to TapTap on this device (a test sets it); none: a login fails. */
    @JvmField
    var tapTapUser: String? = null

    fun registerCallback(callBackManager: CallBackManager, callback: LoginCallback<LoginResponse>) {
        this.callback = callback
    }

    /** The registered callback hears the signed-in user's access token, which becomes the current one, or an error. */
    fun login(activity: Activity?, vararg permissions: String) {
        val user = tapTapUser
        if (user == null) {
            callback?.onError(IllegalStateException("no TapTap user is signed in"))
            return
        }
        val token = AccessToken().apply {
            kid = user
            mac_key = MessageDigest.getInstance("MD5").digest(user.toByteArray()).joinToString("") { "%02x".format(it) }
        }
        AccessToken.current = token
        callback?.onSuccess(LoginResponse().apply { this.token = token })
    }

    companion object {
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}
