/*
 * Reports a payment failure from realPay as -107, keeping the library's code and message in the
 * text.
 */
package com.torvinor.module.pay.platform.impl.pay

class CreateOrderFlowFailed(
    private val flow: CreateOrderFlowAction
) : (Int, String) -> Unit {
    override fun invoke(code: Int, msg: String) {
        flow.callback.callback(
            -107,
            "mdk pay failed cause:code is $code,msg is $msg"
        )
    }
}
