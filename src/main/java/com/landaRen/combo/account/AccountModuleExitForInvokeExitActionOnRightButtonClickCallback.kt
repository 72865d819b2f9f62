/*
 * Used by the right button of the exit dialog. On success it reports the message to the caller,
 * then tells ComboLoginManager the exit succeeded.
 */
package com.landaren.combo.account

import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.interf.IAccountModule

class AccountModuleExitForInvokeExitActionOnRightButtonClickCallback(private val callback: IInvokeCallback) : IAccountModule.IExitCallback {
    override fun onSuccess(message: String) {
        callback.callbackSuccess(message)
        ComboLoginManager.exitGameSuccess()
    }

    override fun onFailed(code: Int, e: Exception) {

    }

}
