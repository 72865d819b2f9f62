/*
 * Checks the pay parameters before starting the order flow. A non-empty result names the missing
 * parameter, fails the callback with -107 and calls clearPreloadWeb. Otherwise every flow field
 * goes to startCreateOrderFlow.
 */
package com.torvinor.module.pay.platform.impl.pay

import android.text.TextUtils

class PayFlowInnerAction(
    private val flow: StartPayFlowInner
) : () -> Unit {

    override fun invoke() {
        val result = flow.executor.checkPayParams(flow.productName)
        // isEmpty is true for both null and "", and either one means the check passed.
        if (!TextUtils.isEmpty(result)) {
            flow.callback.callback(
                -107,
                "mdk pay failed cause: 支付参数为空，请检查，空参数名为：$result"
            )
            flow.executor.clearPreloadWeb()
            return
        }
        flow.executor.startCreateOrderFlow(
            flow.amount,
            flow.gameProductId,
            flow.currency,
            flow.productName,
            flow.productDesc,
            flow.expend,
            flow.notifyUrl,
            flow.priceTier,
            flow.goodsPlat,
            flow.bizMeta,
            flow.callback,
        )
    }

}
