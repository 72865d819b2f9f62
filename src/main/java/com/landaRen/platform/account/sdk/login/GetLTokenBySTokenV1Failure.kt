/*
 * Handles a transport error from the v1 request that gets an LToken by SToken: it raises a local
 * network alarm through PorteH5logUtils, then fails the refresh-token callback.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.IRefreshTokenCallback
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.utils.PorteH5logUtils

//v1,获取LToken失败回调
internal class GetLTokenBySTokenV1Failure(
    private val callback: IRefreshTokenCallback?
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        PorteH5logUtils.alarmLocalNetworkError(
            "getLTokenBySTokenV1",
            it.message
        )
        // The code is derived from the throwable by CommonResponse.clientNetErrCode, and the
        // message is the fixed default.
        callback?.onFailed(
            CommonResponse.clientNetErrCode(it),
            "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u73af\u5883\u540e\u518d\u8bd5"
        )
    }
}
