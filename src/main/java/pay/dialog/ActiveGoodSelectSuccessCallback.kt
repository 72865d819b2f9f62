/*
 * Handles success of the active-good selection task chain. It closes the loading dialog, takes the
 * game good's product data from the result, stores it as the payment dialog's order item and asks
 * the view model to select it.
 */
package pay.dialog

import com.landaren.zennorio.commonlib.utils.dismissDialogSafely
import app.dialog2.LoadingDialog
import logging.Logger
import pay.PayDialogParams
import taskchain.TaskContext

class ActiveGoodSelectSuccessCallback(
    private val loadingView: LoadingDialog,
    private val paymentDialog: PaymentDialog
) : ((PayDialogParams, TaskContext<PayDialogParams>) -> Unit) {
    override fun invoke(data: PayDialogParams, taskContext: TaskContext<PayDialogParams>) {
        handleSuccessResult(data, taskContext)
    }

    /**
     * 处理游戏商品选择成功的结果
     */
    private fun handleSuccessResult(
        data: PayDialogParams,
        taskContext: TaskContext<PayDialogParams>
    ) {
        dismissDialogSafely(loadingView, paymentDialog.activity)
        val productData = data.gameGoodItem?.productData
        // A missing game good item or missing product data ends the flow after logging, and the
        // order item is left unchanged.
        if (productData == null) {
            Logger.log("PayDialog activeGoodSelectItemOnClick: Payment task chain succeeded but gameGoodItem.productData is null")
            return
        }
        paymentDialog.orderItem = productData
        paymentDialog.payViewModel.selectGood(paymentDialog.orderItem)
    }
}
