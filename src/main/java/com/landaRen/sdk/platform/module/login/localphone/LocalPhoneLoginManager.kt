package com.landaRen.sdk.platform.module.login.localphone

import com.landaRen.sdk.platform.module.login.LoginManager

/**
 * The one-key login with the SIM's own number. It needs the carriers' one-key SDK, which this app
 * does not hold: the entry is not offered, and a start falls back to the phone login page.
 */
object LocalPhoneLoginManager {
    /** The login pages go back to the one-key page when it asked for that. */
    var needBack: Boolean = false

    @JvmStatic
    fun hasOpen(): Boolean = false

    @JvmStatic
    fun isGetPhoneSucceed(): Boolean = false

    @JvmStatic
    fun isLocalPhoneEntryShow(): Boolean = false

    /** Devices on which the one-key entry is not counted as shown: all, without the SDK. */
    fun isSpecialDevice(): Boolean = true

    @JvmStatic
    fun startLocalPhoneLogin(needBack: Boolean) {
        this.needBack = needBack
        LoginManager.getInstance().phoneLogin(null)
    }

    @JvmStatic
    fun backToLocalPhoneLogin() {
        startLocalPhoneLogin(true)
    }
}
