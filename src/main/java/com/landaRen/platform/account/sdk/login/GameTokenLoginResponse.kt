/*
 * Turns the result of exchanging a game token into the login outcome. On success, the returned
 * entity and the stored account details go to LoginManager.afterGameTokenLogin. An invalid token
 * clears the stored account and then fails. Any other failure fails with the response's code and
 * message, or with fallbacks when those are null.
 */
package com.landaren.platform.account.sdk.login

import android.app.Activity
import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.entity.GetTokenByOldTokenEntity
import com.landaren.platform.account.sdk.network.CommonResponse

/**
 * 根据gameToken获取的token，使用同一流程登录
 */
internal class GameTokenLoginResponse(
    private val activity: Activity,
    private val accountId: Int,
    private val loginType: Int?,
    private val accountType: Int?,
    private val nickName: String?,
    private val callback: ILoginCallback?,
) : (CommonResponse<GetTokenByOldTokenEntity>) -> Unit {

    override operator fun invoke(result: CommonResponse<GetTokenByOldTokenEntity>) {
        if (result.isSuccess) {
            // accountId is converted to a String both here and when clearing the account, so both
            // calls use the same text form.
            LoginManager.afterGameTokenLogin(
                activity = activity,
                accountId = accountId.toString(),
                loginType = loginType,
                accountTyp = accountType,
                accountName = nickName,
                getTokenByOldTokenEntity = result.data,
                callback = callback
            )
        } else if (result.isTokenInvalid) {
            // A null loginType falls back to LoginType.UN_KNOWN's type, so the clear call always
            // receives a value.
            PorteAccountManager.clearAccount(
                accountId.toString(),
                (loginType ?: LoginType.UN_KNOWN.type),
                true
            )

            callback?.onFailed(
                result.retCode ?: -100,
                result.message ?: "登录态失效，请重新登录"
            )
        } else {
            callback?.onFailed(
                result.retCode ?: -20010,
                result.message ?: "网络异常，请检查网络环境后再试"
            )
        }
    }

}
