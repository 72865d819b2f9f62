/*
 * Passes a fetched product list to the caller on success, and passes the failure code with the
 * exception's message.
 */
package com.landaren.combo.account

import com.landaren.combo.base.IInvokeCallback

class AccountModuleGetProductListForInvokeCallback(private val callback: IInvokeCallback) : ComboLoginManager.IFetchProductListCallback {
    override fun onSuccess(result: List<Any>) {
        callback.callbackSuccess("get_product_list_v2 success", result)
    }

    override fun onFailed(code: Int, e: java.lang.Exception) {
        // A null exception message is sent as an empty string.
        callback.callback(code, e.message ?: "")
    }

}
