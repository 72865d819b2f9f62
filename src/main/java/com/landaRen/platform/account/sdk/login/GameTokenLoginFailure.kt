/*
 * Handles a transport error from the GameToken login request by first reporting it through
 * LoginManager.loginRequestErrorReport and then failing the login callback.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.network.CommonResponse

//通过GameToken登入网络请求失败回调
internal class GameTokenLoginFailure(
    private val callback: ILoginCallback?
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        // The report names the login base URL and the getTokenByGameToken path, and an error
        // without a message is reported as an empty string.
        LoginManager.loginRequestErrorReport(
            PorteInfo.loginBaseUrl,
            "account/ma-cn-session/app/getTokenByGameToken",
            it.message ?: ""
        )
        // The code comes from CommonResponse.clientNetErrCode for this throwable.
        callback?.onFailed(
            CommonResponse.clientNetErrCode(it),
            "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u73af\u5883\u540e\u518d\u8bd5"
        )
    }
}
