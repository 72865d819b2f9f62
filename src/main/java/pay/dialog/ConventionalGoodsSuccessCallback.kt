/*
 * Handles success of the conventional-goods task chain. It stores the pay item's product data as
 * the payment dialog's order item and passes the still-open loading dialog on to the coin check.
 */
package pay.dialog

import com.landaren.zennorio.commonlib.utils.dismissDialogSafely
import app.dialog2.LoadingDialog
import logging.Logger
import pay.PayDialogParams
import taskchain.TaskContext

class ConventionalGoodsSuccessCallback(
    private val loadingView: LoadingDialog,
    private val paymentDialog: PaymentDialog
) : ((PayDialogParams, TaskContext<PayDialogParams>) -> Unit) {
    override fun invoke(data: PayDialogParams, taskContext: TaskContext<PayDialogParams>) {
        handleConventionalSuccess(data, taskContext)
    }

    /**
     * 处理普通商品流程成功的结果
     */
    private fun handleConventionalSuccess(
        data: PayDialogParams,
        taskContext: TaskContext<PayDialogParams>
    ) {
        val productData = data.payItem?.productData
        // Only this null branch closes the loading dialog here. On the other branch the dialog
        // stays open and is handed to onCoinCheckRequested.
        if (productData == null) {
            dismissDialogSafely(loadingView, paymentDialog.activity)
            Logger.log("PayDialog conventionalGoodsItemOnClick: Payment task chain succeeded but payItemBean.productData is null")
        } else {
            paymentDialog.orderItem = productData
            paymentDialog.onCoinCheckRequested(loadingView)
        }
    }
}
