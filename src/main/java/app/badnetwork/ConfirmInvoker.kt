/*
 * Invoking this no-argument callback hands the stored enqueue dialog to onConfirm; the queue info
 * and the cancel handler are held but not used by it.
 */
package app.badnetwork

import com.landaren.zennorio.bean.DispatchQueueInfo

class ConfirmInvoker(
    private val enqueueDialog: EnqueueTask.EnqueueDialog,
    private val queueInfo: DispatchQueueInfo,
    private val onConfirm: (EnqueueTask.EnqueueDialog) -> Unit,
    private val onCancel: (EnqueueTask.EnqueueDialog) -> Unit
) : () -> Unit {
    override fun invoke() {
        confirm()
    }

    private fun confirm() {
        onConfirm.invoke(enqueueDialog)
    }
}
