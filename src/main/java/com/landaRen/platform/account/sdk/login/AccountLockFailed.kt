/*
 * Reports a failed account-lock verification by sending code -20083 to the login callback's
 * onFailed, using the message from the captured HTTP response body.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.entity.LoginEntity
import com.landaren.platform.account.sdk.network.CommonResponse
import retrofit2.Response

//账户锁定验证失败回调
internal class AccountLockFailed(
    private val callback: ILoginCallback?,
    private val response: Response<CommonResponse<LoginEntity>>
) : () -> Unit {

    override fun invoke() {
        // A missing body or null message becomes an empty string, so onFailed never receives a
        // null message.
        callback?.onFailed(-20083, response.body()?.message ?: "")
    }
}
