/*
 * Handles cancellation of the active-good selection task chain by closing its loading dialog.
 */
package pay.dialog

import com.landaren.zennorio.commonlib.utils.dismissDialogSafely
import app.dialog2.LoadingDialog
import pay.PayDialogParams
import taskchain.TaskContext

class ActiveGoodSelectCancelCallback(
    private val loadingView: LoadingDialog,
    private val paymentDialog: PaymentDialog
) : ((TaskContext<PayDialogParams>) -> Unit) {
    override fun invoke(taskContext: TaskContext<PayDialogParams>) {
        // The task context is ignored; the payment dialog only supplies the host activity.
        dismissDialogSafely(loadingView, paymentDialog.activity)
    }
}
