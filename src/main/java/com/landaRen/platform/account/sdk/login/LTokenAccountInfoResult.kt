/*
 * Maps a CommonResponse to an ICommonCallback: success calls onSuccess; otherwise onFailed gets
 * the response's code and message, or -20010 and the network-error text when those are null.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.ICommonCallback
import com.landaren.platform.account.sdk.network.CommonResponse

internal class LTokenAccountInfoResult(
    private val callback: ICommonCallback?,
) : (CommonResponse<Any>) -> Unit {
    override operator fun invoke(it: CommonResponse<Any>) {
        if (it.isSuccess) {
            callback?.onSuccess()
        } else {
            callback?.onFailed(
                it.retCode ?: -20010,
                it.message ?: "网络异常，请检查网络环境后再试"
            )
        }
    }
}
