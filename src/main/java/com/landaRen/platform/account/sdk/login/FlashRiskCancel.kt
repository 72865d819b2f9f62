/*
 * Passes the cancel code from the risk-control flow unchanged to the login callback's onCancel.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.ILoginCallback

internal class FlashRiskCancel(
    private val callback: ILoginCallback?,
) : (Int) -> Unit {
    override fun invoke(code: Int) {
        callback?.onCancel(code)
    }

}
