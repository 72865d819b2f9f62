/*
 * Handles a thrown password login request the same way as the SMS case. It logs the base URL, the
 * loginByPassword path and the message, fails the callback with CommonResponse.clientNetErrCode
 * and a fixed network-error text, and reports a failed password login.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.report.PorteReportUtils

internal class PasswordLoginErrorHandler(
    private val callback: ILoginCallback?
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        LoginManager.loginRequestErrorReport(
            PorteInfo.loginBaseUrl,
            "account/ma-cn-passport/app/loginByPassword",
            it.message ?: ""
        )
        callback?.onFailed(
            CommonResponse.clientNetErrCode(it),
            "网络异常，请检查网络环境后再试"
        )
        // Runs even when the callback is null.
        PorteReportUtils.reportLoginFinishFailed(LoginType.PWD_LOGIN.type)
    }
}
