/*
 * Sends the GameToken login response to one of three outcomes. On success, the captured account
 * details and the response data go to LoginManager.afterGameTokenLogin to finish the login. A
 * token-invalid response clears the stored account and then fails the callback. Any other response
 * only fails it. The Int accountId is turned into a String for both LoginManager and
 * PorteAccountManager.
 */
package com.landaren.platform.account.sdk.login

import android.app.Activity
import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.entity.GetTokenByOldTokenEntity
import com.landaren.platform.account.sdk.network.CommonResponse

//通过GameToken登入请求响应回调
internal class GameTokenLoginHandler(
    private val activity: Activity,
    private val accountId: Int,
    private val loginType: Int?,
    private val accountType: Int?,
    private val nickName: String?,
    private val callback: ILoginCallback?
) : (CommonResponse<GetTokenByOldTokenEntity>) -> Unit {

    override fun invoke(it: CommonResponse<GetTokenByOldTokenEntity>) {
        if (it.isSuccess()) {
            LoginManager.afterGameTokenLogin(
                activity,
                accountId.toString(),
                loginType,
                accountType,
                nickName,
                it.data,
                callback
            )
        } else if (it.isTokenInvalid()) {
            // Clearing runs before onFailed, so the account is already removed when the callback
            // fires; a null loginType is replaced by LoginType.UN_KNOWN's type.
            PorteAccountManager.clearAccount(accountId.toString(), loginType ?: LoginType.UN_KNOWN.type, true)
            // Here a null retCode falls back to -100, unlike the -20010 used in the generic branch
            // below.
            callback?.onFailed(
                it.retCode ?: -100,
                it.message ?: "\u767b\u5f55\u6001\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55"
            )
        } else {
            callback?.onFailed(
                it.retCode ?: -20010,
                it.message ?: "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u73af\u5883\u540e\u518d\u8bd5"
            )
        }
    }
}
