/*
 * A four-argument function that forwards a purchase to temp.pay. It combines the role, amount,
 * server and extra info it is called with, the product, expend and currency values fixed at
 * construction, and the current SDKData game data.
 */
package com.torvinor.module.platform

import com.torvinor.module.platform.data.SDKData
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlin.jvm.internal.Lambda

internal class PlatformHandlerPay1(
    private val temp: PlatformTemp?,
    private val gameProductId: String,
    private val productName: String,
    private val productDesc: String,
    private val expend: String,
    private val currency: String
) : Lambda<Unit>(4), (String?, Int?, String?, String?) -> Unit {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke(roleId: String?, amount: Int?, serverId: String?, extraInfo: String?): Unit {
        if (m__m != null && m__m!!.isRedirect(0)) {
            m__m!!.invocationDispatch(0, this, arrayOf(roleId, amount, serverId, extraInfo))
            return
        }

        // If temp is null the call does nothing and reports nothing. A null amount or roleId is
        // passed to pay unchanged, and gameData is read at call time, not at construction.
        temp?.pay(
            amount,
            gameProductId,
            productName,
            productDesc,
            expend,
            roleId,
            currency,
            serverId,
            extraInfo,
            SDKData.instance.gameData
        )
    }
}
