/*
 * Handles failure of the conventional-goods task chain by closing the loading dialog and then
 * logging the error code and message.
 */
package pay.dialog

import com.landaren.zennorio.commonlib.utils.dismissDialogSafely
import app.dialog2.LoadingDialog
import logging.Logger
import pay.PayDialogParams
import taskchain.TaskContext

class ConventionalGoodsFailureCallback(
    private val loadingView: LoadingDialog,
    private val paymentDialog: PaymentDialog
) : ((Int, String, Boolean, TaskContext<PayDialogParams>) -> Unit) {
    /**
     * The flag argument and the task context are not read; only the code and message reach the
     * log.
     */
    override fun invoke(
        errorCode: Int,
        errorMsg: String,
        flag: Boolean,
        taskContext: TaskContext<PayDialogParams>
    ) {
        dismissDialogSafely(loadingView, paymentDialog.activity)
        Logger.log("PayDialog conventionalGoodsItemOnClick: taskChain failure, errorCode = $errorCode, errorMsg = $errorMsg")
    }
}
