package com.landaRen.sdk.platform.module.logout

import com.landaRen.sdk.platform.callback.LogoutCallback
import com.landaRen.sdk.platform.config.MDKConfig

/**
 * Logout and role switch for the game. A logout forgets the current account (the saved list
 * stays, and the next login may not be an automatic one); a role switch keeps the account.
 */
class LogoutManager private constructor() {

    fun logout(callback: LogoutCallback?) {
        MDKConfig.getInstance().clearCurrentAccount(false)
        callback?.onSuccess()
    }

    fun switchRole(callback: LogoutCallback?) {
        if (MDKConfig.getInstance().currentAccount == null) {
            callback?.onFailed(-1, "not logged in")
            return
        }
        callback?.onSuccess()
    }

    companion object {
        private val instance = LogoutManager()

        @JvmStatic
        fun getInstance(): LogoutManager = instance
    }
}
