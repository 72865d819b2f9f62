/*
 * Callback that leaves the queue and tears down the enqueue dialog. It sends a leave request
 * through the EnqueueTask with the captured queue data and the flag true, dismisses the parent
 * EnqueueDialog, and then unregisters the task's queue callback from ForegroundTracker.
 */
package app.badnetwork

import app.dialog2.MessageRemarkDialog
import app.util4.ForegroundTracker
import com.landaren.zennorio.bean.DispatchQueueInfo
import com.landaren.zennorio.bean.QueueRequestBody
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

class EnqueueAfterDismissAction(
    val dialog: MessageRemarkDialog,
    val enqueueTask: EnqueueTask,
    val queueResp: QueueRequestBody,
    val queueInfo: DispatchQueueInfo,
    val useTime: Long,
    val transNo: String,
    val parentDialog: EnqueueTask.EnqueueDialog,
) : () -> Unit {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke() {
        val director = m__m
        if (director != null && director.isRedirect("-1a696830", 0)) {
            director.invocationDispatch("-1a696830", 0, this, *EmptyArgs.EMPTY)
            return
        }
        enqueueTask.sendLeaveRequest(queueResp, queueInfo, useTime, dialog, true, transNo)
        parentDialog.dismiss()
        // The listener is removed only after the dismiss. When queueCallback is null, nothing is
        // unregistered.
        enqueueTask.queueCallback?.let {
            ForegroundTracker.getInstance().removeListener(it)
        }
    }
}
