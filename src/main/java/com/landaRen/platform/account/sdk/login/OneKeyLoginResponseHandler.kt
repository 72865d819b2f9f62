/*
 * Decides the outcome of a one-key login HTTP response. After the network progress indicator
 * stops, a body whose isSuccess holds finishes the login through LoginManager.afterLogin.
 * Otherwise it tries, in order, risk verification through LoginManager.processRisk and
 * account-lock verification through UnLockWebHelper.dealAccountLock, each wired with the small
 * callback classes in this package. If either returns true, this handler stops there. Only when
 * neither does is the callback failed and a PASSPORT error reported.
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

//一键登入请求响应回调
internal class OneKeyLoginResponseHandler(
    private val activity: Activity,
    private val callback: ILoginCallback?
) : (Response<CommonResponse<LoginEntity>>) -> Unit {

    override fun invoke(it: Response<CommonResponse<LoginEntity>>) {
        NetworkProgress.listener?.onNetworkStop()
        // A null body counts as failure, so an HTTP error with no parsed body goes down the
        // verification path.
        if (it.body()?.isSuccess() == true) {
            LoginManager.afterLogin(
                activity,
                LoginType.ONEKEY_LOGIN,
                it.body()?.data,
                callback
            )
        } else {
            // 风控验证
            if (LoginManager.processRisk(
                    activity, LoginType.ONEKEY_LOGIN.type, "",
                    it, OneKeyLoginEntityHandler(activity, callback),
                    OneKeyLoginFailed(callback), OneKeyLoginCancelled(callback)
                )
            ) {
                // A true result means processRisk has taken over with OneKeyLoginEntityHandler,
                // OneKeyLoginFailed and OneKeyLoginCancelled as its outcomes, so the lock check
                // and the failure below are skipped.
                return
            }
            // 账户锁定验证
            if (UnLockWebHelper.dealAccountLock(
                    activity,
                    it,
                    "",
                    AccountLockFailed(callback, it),
                    AccountLockCancelled(callback)
                )
            ) {
                // A true result means dealAccountLock has taken over with AccountLockFailed and
                // AccountLockCancelled, so no generic failure is reported.
                return
            }
            // This falls back to the HTTP status code when the body or retCode is null; for
            // example, a 502 with no body gives onFailed(502, default message).
            callback?.onFailed(
                it.body()?.retCode ?: it.code(),
                it.body()?.message ?: "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u73af\u5883\u540e\u518d\u8bd5")
            // The report text interpolates nullable fields, so a missing body produces the text
            // "null null".
            PorteReportUtils.reportOneKeyLoginError(
                OneKeyLoginErrCode.PASSPORT.code,
                "${it.body()?.retCode} ${it.body()?.message}"
            )
        }
    }
}
