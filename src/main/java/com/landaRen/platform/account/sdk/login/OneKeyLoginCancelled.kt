/*
 * Passes the code from the cancel path of the one-key login risk check unchanged to the login
 * callback's onCancel.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.ILoginCallback

//一键登入风控回调取消
internal class OneKeyLoginCancelled(
    private val callback: ILoginCallback?
) : (Int) -> Unit {

    override fun invoke(i: Int) {
        callback?.onCancel(i)
    }
}
