/*
 * Finishes a one-key login after risk verification succeeds: the LoginEntity it receives goes to
 * LoginManager.afterLogin under LoginType.ONEKEY_LOGIN, together with the captured activity and
 * callback.
 */
package com.landaren.platform.account.sdk.login

import android.app.Activity
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.entity.LoginEntity

//一键登入风控回调成功回调
internal class OneKeyLoginEntityHandler(
    private val activity: Activity,
    private val callback: ILoginCallback?
) : (LoginEntity) -> Unit {

    override fun invoke(newEntity: LoginEntity) {
        LoginManager.afterLogin(
            activity,
            LoginType.ONEKEY_LOGIN,
            newEntity,
            callback
        )
    }
}
