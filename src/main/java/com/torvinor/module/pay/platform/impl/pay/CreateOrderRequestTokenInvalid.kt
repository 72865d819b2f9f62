/*
 * Forwards a token-invalid error's code and text to createOrderFailed; e must be an APIException,
 * or the cast throws.
 */
package com.torvinor.module.pay.platform.impl.pay

import com.landaRen.support.http.APIException

class CreateOrderRequestTokenInvalid(
    private val subscriber: CreateOrderRequestSubscriber,
    private val e: Throwable?,
) : () -> Unit {
    override fun invoke() {
        subscriber.createOrderFailed((e as APIException).code, e.describe)
    }
}
