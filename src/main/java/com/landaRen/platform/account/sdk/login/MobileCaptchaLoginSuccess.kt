/*
 * Receives the LoginEntity from an SMS captcha login and completes it through
 * LoginManager.afterLogin with LoginType.SMS_LOGIN, passing along the activity and callback given
 * at construction.
 */
package com.landaren.platform.account.sdk.login

import android.app.Activity
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.entity.LoginEntity

internal class MobileCaptchaLoginSuccess(
    private val activity: Activity,
    private val callback: ILoginCallback?,
) : (LoginEntity) -> Unit {

    override fun invoke(newEntity: LoginEntity) {
        LoginManager.afterLogin(activity, LoginType.SMS_LOGIN, newEntity, callback)
    }

}
