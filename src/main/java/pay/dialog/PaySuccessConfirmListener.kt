/*
 * On confirmation, marks the payment as paid and reports a result with code 0 to the payment
 * holder's result callback.
 */
package pay.dialog

import com.landaren.zennorio.interfaces.pay.PayResult
import paystatus.PayStatus

class PaySuccessConfirmListener(private val paymentDialog: PaymentDialog) : (() -> Unit) {
    override fun invoke() {
        PayStatus.setPaid(true)
        val payResult = PayResult().apply { code = 0 }
        paymentDialog.payHolder.payResultCallback.invoke(payResult)
    }
}
