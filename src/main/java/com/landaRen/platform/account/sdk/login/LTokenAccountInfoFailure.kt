/*
 * Handles an error thrown by the LToken account-info request by printing its stack trace and
 * reporting code -1 with a fixed default message.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.ICommonCallback

//通过LToken获取账号信息失败回调
internal class LTokenAccountInfoFailure(
    private val callback: ICommonCallback?
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        it.printStackTrace()
        callback?.onFailed(-1, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u73af\u5883\u540e\u518d\u8bd5")
    }
}
