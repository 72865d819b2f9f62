/*
 * When invoked with no arguments, it reports a cancel with the fixed code -20082 to the login
 * callback, if one is set.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.ILoginCallback

internal class FlashAccountLockCancel(private val callback: ILoginCallback?) : () -> Unit {
    override fun invoke() {
        callback?.onCancel(-20082)
    }
}
