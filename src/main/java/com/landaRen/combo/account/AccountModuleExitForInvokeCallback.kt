/*
 * On a successful exit, reports the message to the invoke callback and then notifies
 * ComboLoginManager that the game exit succeeded.
 */
package com.landaren.combo.account

import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.interf.IAccountModule

class AccountModuleExitForInvokeCallback(private val callback: IInvokeCallback) : IAccountModule.IExitCallback {
    override fun onSuccess(message: String) {

        callback.callbackSuccess(message)
        ComboLoginManager.exitGameSuccess()
    }

    override fun onFailed(code: Int, e: Exception) {
    }

}
