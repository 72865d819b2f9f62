/*
 * Invoked with an enqueue dialog, this builds a cancel dialog through enqueueTask and stores it as
 * the task's waitDialog. It passes the constructor's request body, the dispatch response's queue
 * info, the context cast to AppCompatActivity and the transaction number.
 */
package app.badnetwork

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.landaren.zennorio.bean.DispatchResp
import com.landaren.zennorio.bean.LaunchInfo
import com.landaren.zennorio.bean.QueueRequestBody

class ShowCancelQueueDialog(
    private val queueResp: QueueRequestBody,
    private val resp: DispatchResp,
    private val enqueueTask: EnqueueTask,
    private val context: Context,
    private val info: LaunchInfo
) : (EnqueueTask.EnqueueDialog) -> Unit {
    override fun invoke(
        enqueueDialog: EnqueueTask.EnqueueDialog
    ) {
        // Whole seconds waited, truncated, e.g. 61,500 ms since enqueueStartTime gives 61.
        val time = (System.currentTimeMillis() - EnqueueTaskHelper.enqueueStartTime) / 1000
        enqueueTask.waitDialog = (
            enqueueTask.buildCancelDialog(
                context as AppCompatActivity,
                queueResp,
                resp.queue_info,
                time,
                enqueueDialog,
                info.transNo
            )
        )
    }
}
