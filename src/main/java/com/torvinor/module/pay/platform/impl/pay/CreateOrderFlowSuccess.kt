/*
 * Handles a completed payment by reporting it for attribution and then signalling success on the
 * caller's callback, passing along the pending user-data updates.
 */
package com.torvinor.module.pay.platform.impl.pay

import com.torvinor.module.pay.platform.PayPlatformHandler
import com.torvinor.module.pay.platform.entry.CreateOrderV2Entity
import com.landaren.combo.framework.ComboInternal

class CreateOrderFlowSuccess(
    private val flow: CreateOrderFlowAction,
    private val orderInfoEntry: CreateOrderV2Entity?
) : () -> Unit {

    override fun invoke() {
        // Each entry of updateUserData becomes a key-value pair spread into callbackSuccess, so an
        // empty map adds no extra arguments.
        val updates = PayPlatformHandler.updateUserData.map { it.key to it.value }.toTypedArray()
        ComboInternal.attributionInternal()?.reportPay(
            mapOf(
                "transactionId" to (orderInfoEntry?.orderNo ?: ""),
                "currencyAmount" to flow.amount.toString(),
                "currencyType" to "CNY",
                "paymentType" to "payment-cn",
                "productID" to (flow.gameProductId ?: ""),
            )
        )
        flow.callback.callbackSuccess(
            "miHoYo sdk pay success.orderId: ${orderInfoEntry?.orderNo}",
            *updates
        )
    }
}
