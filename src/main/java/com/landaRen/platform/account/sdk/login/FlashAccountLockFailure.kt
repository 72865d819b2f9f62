/*
 * Reports a login failure with code -20083 and the message of the response captured at
 * construction, or an empty string when absent; FlashLoginResponse uses it as the handler for when
 * the account-lock page closes.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.entity.LoginEntity
import com.landaren.platform.account.sdk.network.CommonResponse
import retrofit2.Response

internal class FlashAccountLockFailure(
    private val callback: ILoginCallback?,
    private val result: Response<CommonResponse<LoginEntity>>,
) : () -> Unit {
    override fun invoke() {
        callback?.onFailed(
            -20083,
            result.body()?.message ?: ""
        )
    }
}
