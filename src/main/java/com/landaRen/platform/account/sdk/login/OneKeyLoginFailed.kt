/*
 * Passes the code and message from the failure path of the one-key login risk check straight to
 * onFailed.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.ILoginCallback

//一键登入风控回调失败
internal class OneKeyLoginFailed(
    private val callback: ILoginCallback?
) : (Int, String) -> Unit {

    override fun invoke(i: Int, msg: String) {
        callback?.onFailed(i, msg)
    }
}
