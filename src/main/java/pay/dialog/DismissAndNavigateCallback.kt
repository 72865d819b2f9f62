/*
 * After closing the dialog, resumes payment: a game-goods order is selected again in the view
 * model, while any other order, including a null one, calls startOverseaPay.
 */
package pay.dialog

import com.landaren.zennorio.interfaces.pay.http.entity.CreateOrderItemBean
import app.dialog2.BaseDialog

class DismissAndNavigateCallback(
    private val dialog: BaseDialog,
    private val paymentDialog: PaymentDialog
) : (() -> Unit) {
    override fun invoke() {
        dialog.dismiss()
        if (isGameGoodsOrder(paymentDialog.orderItem)) {
            paymentDialog.payViewModel.selectGood(paymentDialog.orderItem)
        } else {
            paymentDialog.startOverseaPay()
        }
    }

    private fun isGameGoodsOrder(orderItem: CreateOrderItemBean?): Boolean = orderItem?.isGameGoods ?: false
}
