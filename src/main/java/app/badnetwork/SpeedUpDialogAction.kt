/*
 * Speed-up handler run from the enqueue dialog with an optional MessageRemarkDialog. It first
 * dismisses the parent EnqueueDialog. It then either leaves the queue, when the floating queue is
 * blocked, or shows the floating window, refreshes it through ShowQueueLambda and posts
 * DelayedCloseRunnable. Both paths end by opening the recharge page.
 */
package app.badnetwork

import android.app.Activity
import app.dialog2.MessageRemarkDialog
import app.holder.SdkHolder
import app.util4.AppUtils.getMainHandler
import com.landaren.zennorio.bean.DispatchQueueInfo
import com.landaren.zennorio.bean.QueueRequestBody
import com.landaren.zennorio.interfaces.pay.PayService
import com.landaren.zennorio.track.TrackPlayerRecharge
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import service.registry.ServiceRegistry

class SpeedUpDialogAction(
    val enqueueTask: EnqueueTask,
    val parentDialog: EnqueueTask.EnqueueDialog,
    val floatingQueueBlocked: Boolean,
    val queueResp: QueueRequestBody,
    val queueInfo: DispatchQueueInfo,
    val useTime: Long,
    val transNo: String,
    val context: Activity,
) : (MessageRemarkDialog?) -> Unit {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke(dialog: MessageRemarkDialog?) {
        val runtimeDirector2 = m__m
        if (runtimeDirector2 != null && runtimeDirector2.isRedirect("-31c62365", 0)) {
            runtimeDirector2.invocationDispatch("-31c62365", 0, this, dialog)
            return
        }
        parentDialog.dismiss()
        if (floatingQueueBlocked) {
            // With a null dialog, the leave call is skipped, but the recharge page below still
            // opens.
            dialog?.let {
                EnqueueTask.leaveQueue(enqueueTask, queueResp, queueInfo, useTime, it, false, transNo)
            }
        } else {
            // Each floating-window step tolerates a null result and is skipped in that case.
            val caller = SdkHolder.getFloatingWindow()
            caller?.show()
            val caller2 = SdkHolder.getFloatingWindow()
            caller2?.withViewHelper(ShowQueueLambda(this))
            // The tip runs 500 ms later on the main handler, after the show and the view refresh
            // have been requested.
            getMainHandler().postDelayed(DelayedCloseRunnable, 500L)
        }
        // If no PayService is registered, loadFirst yields null and no page opens. pageType 2 and
        // the EnqueueDialogSpeedUp source are passed through unchanged.
        ServiceRegistry.loadFirst(PayService::class.java)?.openRechargePage(
            context,
            pageType = 2,
            source = TrackPlayerRecharge.Source.EnqueueDialogSpeedUp,
        )
    }
}
