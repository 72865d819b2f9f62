/*
 * Finishes an SMS login once its LoginEntity arrives, passing it to LoginManager.afterLogin with
 * LoginType.SMS_LOGIN and the captured activity and callback.
 */
package com.landaren.platform.account.sdk.login

import android.app.Activity
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.entity.LoginEntity

//短信登入回调成功回调
internal class SmsLoginHandler(
    private val activity: Activity,
    private val callback: ILoginCallback?
) : (LoginEntity) -> Unit {

    override fun invoke(newEntity: LoginEntity) {
        LoginManager.afterLogin(activity, LoginType.SMS_LOGIN, newEntity, callback)
    }
}
