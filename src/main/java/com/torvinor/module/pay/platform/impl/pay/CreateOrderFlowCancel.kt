/*
 * Reports a payment cancelled in realPay as -108, keeping the library's code and message in the
 * text.
 */
package com.torvinor.module.pay.platform.impl.pay

class CreateOrderFlowCancel(
    private val flow: CreateOrderFlowAction
) : (Int, String) -> Unit {
    override fun invoke(code: Int, msg: String) {
        flow.callback.callback(
            -108,
            "mdk pay cancel,code is $code,msg is $msg"
        )
    }
}
