/*
 * Handles a click on the floating queue view by opening the enqueue dialog on the current top
 * activity. It takes queue info from EnqueueTaskHelper.queueInfoSubject, or else from the dispatch
 * response. It then builds the dialog through floatingConfigBuilder.enqueueTask, with confirm and
 * cancel actions that set a speed-up or cancel dialog as the task's wait dialog. Next it shows the
 * dialog, hides the cached floating view and sends a tracking event. If the top activity is
 * finishing or destroyed, the opening is retried once after 300 ms with whichever activity is live
 * then.
 */
package app.badnetwork

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.holder.SdkHolder
import app.language.LocaleManager
import app.log.Logger
import app.track2.TrackUtils
import app.util4.AppUtils.getMainHandler
import app.util4.AppUtils.showToast
import com.landaren.zennorio.app.CloudApplication
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackPlayerInLineFloatViewPageEnd

class QueueClickListener(
    private val floatingConfigBuilder: FloatingConfigBuilder
) : (View) -> Unit {
    override fun invoke(view: View) {
        val topActivity = CloudApplication.app.topActivity
        // Without a top activity the click is ignored entirely, with no retry.
        if (topActivity == null) return
        // Latest queue info first, falling back to the one from the dispatch response
        val currentQueueInfo = EnqueueTaskHelper.queueInfoSubject.value ?: floatingConfigBuilder.resp.queue_info
        // When neither the subject nor the dispatch response has queue info, nothing is logged or
        // shown.
        currentQueueInfo?.let {
            Logger.debug("topActivity = $topActivity")
            // The opening logic is a local lambda so that the immediate path and the delayed retry
            // can both use it, each with a different activity.
            val openEnqueueDialog: (Activity) -> Unit = { activity ->
                val orientation = activity.requestedOrientation
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    // Only an explicitly requested portrait orientation blocks the dialog;
                    // landscape, sensor or unspecified orientations all fall through to create it.
                    showToast(LocaleManager.getText("cannot_open_floating_enqueue_dialog_when_screen_portrait"))
                } else {
                    // The new dialog is stored on enqueueTask, replacing any earlier one, so that
                    // the log and show calls below read the same instance. Both actions compute
                    // whole seconds since EnqueueTaskHelper.enqueueStartTime by truncating
                    // division, e.g. 95,999 ms gives 95. They also pass resp.queue_info, not the
                    // possibly newer info the dialog was opened with.
                    floatingConfigBuilder.enqueueTask.enqueueDialog =
                        floatingConfigBuilder.enqueueTask.createEnqueueDialogFor(
                            activity = activity,
                            launchInfo = floatingConfigBuilder.info,
                            initialQueueInfo = it,
                            confirmAction = { enqueueDialog ->
                                val time = (System.currentTimeMillis() - EnqueueTaskHelper.enqueueStartTime) / 1000

                                floatingConfigBuilder.enqueueTask.setWaitDialog(
                                    floatingConfigBuilder.enqueueTask.showSpeedUpDialog(
                                        activity,
                                        floatingConfigBuilder.queueResp,
                                        floatingConfigBuilder.resp.queue_info,
                                        time,
                                        enqueueDialog,
                                        floatingConfigBuilder.info.transNo
                                    )
                                )
                            },
                            cancelAction = { enqueueDialog ->
                                val time = (System.currentTimeMillis() - EnqueueTaskHelper.enqueueStartTime) / 1000
                                floatingConfigBuilder.enqueueTask.setWaitDialog(
                                    floatingConfigBuilder.enqueueTask.showCancelDialog(
                                        activity,
                                        floatingConfigBuilder.queueResp,
                                        floatingConfigBuilder.resp.queue_info,
                                        time,
                                        enqueueDialog,
                                        floatingConfigBuilder.info.transNo
                                    )
                                )
                            }
                        )
                    Logger.debug("createEnqueueDialog: enqueueDialog = ${floatingConfigBuilder.enqueueTask.enqueueDialog}")
                    // The dialog is shown before the cached floating view is hidden, so the view
                    // only disappears once the dialog exists.
                    floatingConfigBuilder.enqueueTask.enqueueDialog?.show()
                    SdkHolder.getCache()?.hide()
                    // Apart from the transaction number, the tracking body uses fixed values.
                    TrackUtils.trackWithBody(
                        actionType = ActionType.PLAYER_IN_LINE_FLOAT_VIEW_PAGE_END,
                        body = TrackPlayerInLineFloatViewPageEnd(
                            transId = floatingConfigBuilder.info.transNo,
                            game_id = "hk4e_cn",
                            rank = 4,
                        )
                    )
                }
            }
            if (topActivity.isDestroyed || topActivity.isFinishing) {
                // The retry runs on the main handler 300 ms later and reads the top activity again
                // at that point, not the stale one captured above.
                getMainHandler().postDelayed(object : Runnable {
                    override fun run() {
                        val activity = CloudApplication.app.topActivity
                        val activityNotDisplay =
                            activity == null || activity.isFinishing || activity.isDestroyed
                        // If the newly read activity is still missing or going away, the builder's
                        // own context is used, cast to AppCompatActivity.
                        val retVal =
                            if (activityNotDisplay) floatingConfigBuilder.context as AppCompatActivity else activity

                        Logger.debug("topActivity isDestroyed, postDelayed invokeClick, activity = $retVal")
                        openEnqueueDialog(retVal)
                    }
                }, 300)
            } else {
                Logger.debug("topActivity exist, invokeClick, activity = $topActivity")
                openEnqueueDialog(topActivity)
            }
        }
    }
}
