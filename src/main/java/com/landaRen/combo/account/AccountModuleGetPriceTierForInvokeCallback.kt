/*
 * Reports a fetched price tier as success. Every failure is mapped to code -117 with a fixed
 * message.
 */
package com.landaren.combo.account

import com.landaren.combo.base.IInvokeCallback

class AccountModuleGetPriceTierForInvokeCallback(private val callback: IInvokeCallback) : ComboLoginManager.IFetchPriceTierCallback {
    override fun onSuccess(result: Any?) {
        callback.callbackSuccess("fetch price tier success", result)
    }

    override fun onFailed(code: Int, e: Exception) {
        // The incoming code and exception are dropped.
        callback.callback(-117, "获取price tier失败")
    }

}
