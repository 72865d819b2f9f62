/*
 * Handles the HTTP response of the one-key login request. After it stops the progress listener, a
 * successful body goes to LoginManager.afterLogin. Otherwise the response goes first to the
 * risk-control flow and then to the account-lock flow. Only if neither takes it does the callback
 * get a failure and an error report get sent. The Flash* classes passed in are the handlers those
 * flows are given.
 */
package com.landaren.platform.account.sdk.login

import android.app.Activity
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.constant.OneKeyLoginErrCode
import com.landaren.platform.account.sdk.entity.LoginEntity
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.network.NetworkProgress
import com.landaren.platform.account.sdk.report.PorteReportUtils
import com.landaren.platform.account.sdk.risk.web.UnLockWebHelper
import retrofit2.Response

internal class FlashLoginResponse(
    private val activity: Activity,
    private val callback: ILoginCallback?,
) : (Response<CommonResponse<LoginEntity>>) -> Unit {
    override operator fun invoke(result: Response<CommonResponse<LoginEntity>>) {
        NetworkProgress.listener?.onNetworkStop()
        // A null body counts as failure, because null compared with true is false.
        if (result.body()?.isSuccess == true) {
            LoginManager.afterLogin(activity, LoginType.ONEKEY_LOGIN, result.body()?.data, callback)
        } else {
            // 处理风控三大步流程的数据结果
            if (LoginManager.processRisk(
                    activity = activity,
                    loginType = LoginType.ONEKEY_LOGIN.type,
                    ticketLegacy = "",
                    result = result,
                    onSuccess = FlashLoginEntitySuccess(activity, callback),
                    onFailed = FlashRiskFailure(callback),
                    onCancel = FlashRiskCancel(callback)
                )
            ) return

            // 处理账号锁定
            if (UnLockWebHelper.dealAccountLock(
                    activity = activity,
                    result = result,
                    ticketLegacy = "",
                    onClosedLockWebPage = FlashAccountLockFailure(callback, result),
                    onConfirm = FlashAccountLockCancel(callback)
                )
            ) {
                return
            }

            // Falls back to the HTTP status code when the body has no retCode; for example, a 500
            // with no body gives code 500 and the network-error text.
            callback?.onFailed(
                result.body()?.retCode ?: result.code(),
                result.body()?.message ?: "网络异常，请检查网络环境后再试"
            )
            PorteReportUtils.reportOneKeyLoginError(
                errCode = OneKeyLoginErrCode.PASSPORT.code,
                errMsg = "${result.body()?.retCode} ${result.body()?.message}"
            )
        }

    }

}
