/*
 * Invoking this no-argument callback hands the stored enqueue dialog to onCancel; the queue info
 * and the confirm handler are held but not used by it.
 */
package app.badnetwork

import com.landaren.zennorio.bean.DispatchQueueInfo

class CancelInvoker(
    private val enqueueDialog: EnqueueTask.EnqueueDialog,
    private val queueInfo: DispatchQueueInfo,
    private val onConfirm: (EnqueueTask.EnqueueDialog) -> Unit,
    private val onCancel: (EnqueueTask.EnqueueDialog) -> Unit
) : () -> Unit {
    override fun invoke() {
        cancel()
    }

    private fun cancel() {
        onCancel.invoke(enqueueDialog)
    }
}
