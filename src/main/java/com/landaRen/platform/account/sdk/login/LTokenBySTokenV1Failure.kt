/*
 * Handles an error thrown by the getLTokenBySTokenV1 request: it first raises a local
 * network-error alarm with the error message, then fails the refresh callback with a client
 * network error code and the fixed message.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.IRefreshTokenCallback
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.utils.PorteH5logUtils

internal class LTokenBySTokenV1Failure(
    private val callback: IRefreshTokenCallback?,
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        PorteH5logUtils.alarmLocalNetworkError(funcName = "getLTokenBySTokenV1", de = it.message)
        callback?.onFailed(
            CommonResponse.clientNetErrCode(it),
            "网络异常，请检查网络环境后再试"
        )
    }
}
