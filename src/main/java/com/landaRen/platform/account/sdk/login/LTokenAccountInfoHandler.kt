/*
 * Maps the LToken account-info response onto a common callback, calling onSuccess when isSuccess
 * holds and onFailed otherwise.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.ICommonCallback
import com.landaren.platform.account.sdk.network.CommonResponse

//通过LToken获取账号信息成功回调
internal class LTokenAccountInfoHandler(
    private val callback: ICommonCallback?
) : (CommonResponse<Any>) -> Unit {

    override fun invoke(it: CommonResponse<Any>) {
        if (it.isSuccess()) {
            callback?.onSuccess()
        } else {
            // Server fields win, a null retCode becomes -20010 and a null message becomes the
            // fixed default; for example, retCode 401 with a null message gives onFailed(401,
            // default).
            callback?.onFailed(
                it.retCode ?: -20010,
                it.message ?: "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u73af\u5883\u540e\u518d\u8bd5"
            )
        }
    }
}
