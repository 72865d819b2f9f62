/*
 * Runs after the pay-limit check passes. It records a success event with the order number and
 * goods id, then forwards the order to createOrderSuccess.
 */
package com.torvinor.module.pay.platform.impl.pay

import com.torvinor.module.pay.platform.PayPlatformTracker
import com.torvinor.module.pay.platform.entry.CreateOrderV2Entity

class CreateOrderRequestSuccess(
    private val subscriber: CreateOrderRequestSubscriber,
    private val orderInfoEntry: CreateOrderV2Entity?
) : () -> Unit {
    override fun invoke() {
        PayPlatformTracker.reportEvent("create_channel_success",null,orderInfoEntry?.orderNo,orderInfoEntry?.goodsId)
        subscriber.createOrderSuccess(orderInfoEntry)
    }
}
