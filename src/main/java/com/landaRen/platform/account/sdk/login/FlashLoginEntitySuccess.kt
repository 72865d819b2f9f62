/*
 * Acts as the onSuccess handler that FlashLoginResponse gives to LoginManager.processRisk, and
 * finishes the resulting LoginEntity through LoginManager.afterLogin as a one-key login with the
 * stored activity and callback.
 */
package com.landaren.platform.account.sdk.login

import android.app.Activity
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.entity.LoginEntity

internal class FlashLoginEntitySuccess(
    private val activity: Activity,
    private val callback: ILoginCallback?,
) : (LoginEntity) -> Unit {
    override fun invoke(entity: LoginEntity) {
        LoginManager.afterLogin(activity, LoginType.ONEKEY_LOGIN, entity, callback)
    }

}
