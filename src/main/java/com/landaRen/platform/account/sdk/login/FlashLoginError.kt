/*
 * Handles an error thrown by the one-key login request: it stops the network progress listener,
 * logs the failed loginByFlash URL, fails the callback, and then sends an error report under the
 * NETWORK code.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.constant.OneKeyLoginErrCode
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.network.NetworkProgress
import com.landaren.platform.account.sdk.report.PorteReportUtils

internal class FlashLoginError(
    private val callback: ILoginCallback?,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        NetworkProgress.listener?.onNetworkStop()
        LoginManager.loginRequestErrorReport(
            currentBaseUrl = PorteInfo.loginBaseUrl,
            loginUrl = "account/ma-cn-passport/app/loginByFlash",
            message = error.message ?: ""
        )
        // The code comes from CommonResponse.clientNetErrCode for the throwable, while the message
        // is always the fixed network-error text rather than error.message, which goes only to the
        // logs.
        callback?.onFailed(
            CommonResponse.clientNetErrCode(error),
            "网络异常，请检查网络环境后再试"
        )
        /**
         * 一键登录接口请求错误上报
         */
        PorteReportUtils.reportOneKeyLoginError(
            errCode = OneKeyLoginErrCode.NETWORK.code,
            errMsg = error.toString()
        )
    }

}
