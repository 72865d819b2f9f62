/*
 * Handles a transport error from the one-key loginByFlash request. It stops the network progress
 * indicator, reports the failure with the loginByFlash path, and fails the login callback with a
 * client network code. Last, it records a one-key login error tagged NETWORK.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.constant.OneKeyLoginErrCode
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.network.NetworkProgress
import com.landaren.platform.account.sdk.report.PorteReportUtils

//一键登入网络请求失败回调
internal class OneKeyLoginNetworkFailure(
    private val callback: ILoginCallback?
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        // The progress listener is told the request has ended before any reporting or callback
        // work runs.
        NetworkProgress.listener?.onNetworkStop()
        LoginManager.loginRequestErrorReport(
            PorteInfo.loginBaseUrl,
            "account/ma-cn-passport/app/loginByFlash",
            it.message ?: ""
        )
        callback?.onFailed(
            CommonResponse.clientNetErrCode(it),
            "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u73af\u5883\u540e\u518d\u8bd5"
        )
        // This runs after onFailed and carries the throwable's full toString text rather than only
        // its message.
        PorteReportUtils.reportOneKeyLoginError(OneKeyLoginErrCode.NETWORK.code, it.toString())
    }
}
