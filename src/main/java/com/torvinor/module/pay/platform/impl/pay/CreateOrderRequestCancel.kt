package com.torvinor.module.pay.platform.impl.pay

class CreateOrderRequestCancel(
    private val subscriber: CreateOrderRequestSubscriber,
) : () -> Unit {
    /**
     * The user declined the pay-limit reminder, which goes out as a cancel rather than a failure.
     */
    override fun invoke() {
        subscriber.createOrderCancel("消费提醒,用户取消支付")
    }
}
