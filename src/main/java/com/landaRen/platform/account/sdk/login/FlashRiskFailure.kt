/*
 * Passes the risk-control failure code and message unchanged to the login callback's onFailed.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.ILoginCallback

internal class FlashRiskFailure(
    private val callback: ILoginCallback?,
) : (Int, String) -> Unit {
    override fun invoke(code: Int, msg: String) {
        callback?.onFailed(code, msg)
    }
}
