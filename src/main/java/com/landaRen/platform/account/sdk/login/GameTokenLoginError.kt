/*
 * Handles an error thrown by the game-token exchange request: it logs the failed
 * getTokenByGameToken URL against the current login base URL, then fails the callback with a
 * client network error code and the fixed network-error message.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.network.CommonResponse

internal class GameTokenLoginError(
    private val callback: ILoginCallback?,
) : (Throwable) -> Unit {
    override operator fun invoke(error: Throwable) {
        LoginManager.loginRequestErrorReport(
            currentBaseUrl = PorteInfo.loginBaseUrl,
            loginUrl = "account/ma-cn-session/app/getTokenByGameToken",
            message = error.message ?: ""
        )
        callback?.onFailed(
            CommonResponse.clientNetErrCode(error),
            "网络异常，请检查网络环境后再试"
        )
    }

}
