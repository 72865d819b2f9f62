/*
 * Handles a completed password login response in three branches. If the body asks for aigis, the
 * x-rpc-aigis header goes to JiyanUtils.loginGeeTest, and a successful check resends the login
 * through LoginManager.loginByPassword with the returned token. Otherwise processRisk and then
 * dealAccountLock may take over the response. If neither does, a successful body goes to
 * afterLogin and any other body ends in onFailed. Unlike the SMS handler, success is checked only
 * after the risk and lock steps.
 */
package com.landaren.platform.account.sdk.login

import android.app.Activity
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.entity.LoginEntity
import com.landaren.platform.account.sdk.jiyan.JiyanUtils
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.report.PorteReportUtils
import com.landaren.platform.account.sdk.risk.web.UnLockWebHelper
import retrofit2.Response

/**
 * The password is kept so the login can be resent after the aigis check.
 */
internal class PasswordLoginResponseHandler(
    private val activity: Activity,
    private val username: String,
    private val callback: ILoginCallback?,
    private val password: String
) : (Response<CommonResponse<LoginEntity>>) -> Unit {
    override fun invoke(it: Response<CommonResponse<LoginEntity>>) {
        if (it.body()?.isNeedAigis() == true) {
            // Null when the header is absent; it is passed on unchanged.
            val aigisToken = it.headers()["x-rpc-aigis"]
            JiyanUtils.loginGeeTest(activity, aigisToken, object : JiyanUtils.GeeVerifyCallback {

                override fun onSuccess(geeToken: String?) {
                    // No finish report is made here; only the failure and cancel branches of the
                    // check report one.
                    LoginManager.loginByPassword(
                        activity,
                        geeToken,
                        username,
                        password,
                        callback
                    )
                }

                override fun onFailed(retCode: Int, errorMsg: String) {
                    callback?.onFailed(retCode, errorMsg)
                    PorteReportUtils.reportLoginFinishFailed(LoginType.PWD_LOGIN.type)
                }

                override fun onCancel() {
                    // A cancelled check ends as onCancel with the fixed code -20032 and is counted
                    // as a failed login.
                    callback?.onCancel(-20032)
                    PorteReportUtils.reportLoginFinishFailed(LoginType.PWD_LOGIN.type)
                }
            })
        } else {
            val processed = LoginManager.processRisk(
                activity,
                LoginType.PWD_LOGIN.type,
                username,
                it,
                { newEntity ->
                    LoginManager.afterLogin(
                        activity,
                        LoginType.PWD_LOGIN,
                        newEntity,
                        callback,
                        username
                    )
                },
                { retCode, errorMsg -> callback?.onFailed(retCode, errorMsg) },
                { retCode -> callback?.onCancel(retCode) })

            if (processed) {
                return
            } else {
                // 判断是否是账号锁定，如果是账号锁定，直接返回
                if (UnLockWebHelper.dealAccountLock(
                        activity,
                        it,
                        username,
                        { callback?.onFailed(-20083, it.body()?.message ?: "") },
                        { callback?.onCancel(-20082) })
                ) {
                    return
                }
                // A success body is reached only here, after processRisk returned false and no
                // lock was found.
                if (it.body()?.isSuccess() == true) {
                    LoginManager.afterLogin(
                        activity,
                        LoginType.PWD_LOGIN,
                        it.body()?.data,
                        callback,
                        username
                    )
                } else {
                    callback?.onFailed(
                        it.body()?.retCode ?: it.code(),
                        it.body()?.message ?: "网络异常，请检查网络环境后再试"
                    )
                    PorteReportUtils.reportLoginFinishFailed(LoginType.PWD_LOGIN.type)
                }
            }
        }
    }
}
