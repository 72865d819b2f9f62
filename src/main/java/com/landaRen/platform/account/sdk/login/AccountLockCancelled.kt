/*
 * Turns cancellation of account-lock verification into onCancel(-20082) on the login callback, and
 * does nothing when the callback is null.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.ILoginCallback

//账户锁定验证取消回调
internal class AccountLockCancelled(
    private val callback: ILoginCallback?
) : () -> Unit {

    override fun invoke() {
        callback?.onCancel(-20082)
    }
}
