/*
 * Handles a completed SMS-captcha login response. A successful body goes straight to
 * LoginManager.afterLogin. Otherwise LoginManager.processRisk and then
 * UnLockWebHelper.dealAccountLock may each take over the response. Only when neither does is the
 * callback failed with the body's code and message.
 */
package com.landaren.platform.account.sdk.login

import android.app.Activity
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.entity.LoginEntity
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.report.PorteReportUtils
import com.landaren.platform.account.sdk.risk.web.UnLockWebHelper
import retrofit2.Response

internal class MobileCaptchaResponseHandler(
    private val activity: Activity,
    private val callback: ILoginCallback?,
    private val mobile: String
) : (Response<CommonResponse<LoginEntity>>) -> Unit {
    override fun invoke(it: Response<CommonResponse<LoginEntity>>) {
        if (it.body()?.isSuccess() == true) {
            LoginManager.afterLogin(activity, LoginType.SMS_LOGIN, it.body()?.data, callback)
        } else {
            // Risk results reach the caller through MobileCaptchaRiskCallback, or as onFailed and
            // onCancel with the codes processRisk supplies. A true return means the response was
            // handled here.
            val processed = LoginManager.processRisk(
                activity,
                LoginType.SMS_LOGIN.type,
                mobile,
                it,
                MobileCaptchaRiskCallback(activity, callback),
                { retCode, errorMsg -> callback?.onFailed(retCode, errorMsg) },
                { retCode -> callback?.onCancel(retCode) })
            if (processed) {
                return
            } else {
                // 判断是否是账号锁定，如果是账号锁定，直接返回
                if (UnLockWebHelper.dealAccountLock(
                        activity,
                        it,
                        mobile,
                        { callback?.onFailed(-20083, it.body()?.message ?: "") },
                        { callback?.onCancel(-20082) })
                ) {
                    return
                }
                // Without a body, the HTTP status and the fixed network-error text are used; for
                // example, a 500 with no body gives onFailed(500, that text).
                callback?.onFailed(
                    it.body()?.retCode ?: it.code(),
                    it.body()?.message ?: "网络异常，请检查网络环境后再试"
                )
            }
            // Reached only on the plain failure path; the risk and account-lock returns above skip
            // this report.
            PorteReportUtils.reportLoginFinishFailed(LoginType.SMS_LOGIN.type)
        }
    }
}
