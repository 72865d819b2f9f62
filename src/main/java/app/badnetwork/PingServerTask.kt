/*
 * Fetches the node list while PingServerDialog is shown, then stores the result on launchInfo and
 * completes the launch step. doAction shows the dialog and asks the SDK service for nodes through
 * NodeListCallback. With the debug panel on and low latency configured, it skips the request and
 * continues with an empty node string. The callback either succeeds through attachNode, handing on
 * the still-open dialog, or, for most error codes, dismisses it, shows an error dialog and fails
 * the step. Results are moved onto the main handler before any UI or task work.
 */
package app.badnetwork

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.dialog.DialogFactory
import app.dialog.SdkHolderLocator
import app.dialog2.BackHandlingActivity
import app.util4.AppUtils
import app.util4.AppUtils.getMainHandler
import app.util4.AppUtils.isDebugPanelEnabled
import callback.ResultListener
import com.landaren.zennorio.bean.LaunchInfo
import com.landaren.zennorio.main.startup.Launcher
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import launch.chain.LaunchTask
import com.landaren.hotfix.runtime.patch.EmptyArgs

class PingServerTask : LaunchTask() {
    companion object {
        private var runtimeDirector: RuntimeDirector? = null
    }

    override fun getTaskName(): String {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-3a4abc34", 0)) {
            return director.invocationDispatch("-3a4abc34", 0, this, EmptyArgs.EMPTY) as String
        }
        return "PingServerTask"
    }

    override fun doAction(context: Context, launchInfo: LaunchInfo) {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-3a4abc34", 1)) {
            director.invocationDispatch("-3a4abc34", 1, this, context, launchInfo)
            return
        }
        val dialog = PingServerDialog(context as AppCompatActivity)
        dialog.show()
        // In this debug-only branch, low-latency mode dismisses the dialog before attachNode, so
        // the dialog stored on launchInfo is already closed.
        if (isDebugPanelEnabled(context)) {
            if (zennorio.launch.ZennoRioConfig.isLowLatency()) {
                dialog.dismiss()
                attachNode(launchInfo, "", dialog)
                return
            }
            AppUtils.showToast("开始申请节点数据了")
        }
        SdkHolderLocator.getService()?.getNodeList("", NodeListCallback(this, context, dialog, launchInfo))
    }

    /**
     * Shared success path for the direct, result and tolerated-error cases; it does not dismiss
     * the dialog but leaves it on launchInfo.pingServerDialog for whoever reads it.
     */
    fun attachNode(launchInfo: LaunchInfo, nodeStr: String, dialogAlert: PingServerDialog) {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-3a4abc34", 2)) {
            director.invocationDispatch("-3a4abc34", 2, this, launchInfo, nodeStr, dialogAlert)
            return
        }
        launchInfo.nodeString = nodeStr
        launchInfo.pingServerDialog = dialogAlert
        succeed(launchInfo)
    }

    class NodeListCallback(
        private val channelTask: PingServerTask,
        private val context: Context,
        private val dialogAlert: PingServerDialog,
        private val launchInfo: LaunchInfo
    ) : ResultListener {
        companion object {
            private var runtimeDirector: RuntimeDirector? = null
        }

        override fun error(errCode: Int, message: String?) {
            val director = runtimeDirector
            if (director != null && director.isRedirect("-1154b53a", 1)) {
                director.invocationDispatch("-1154b53a", 1, this, errCode, message)
                return
            }
            // Codes 6017, 6018 and 6116 do not fail the step: it continues with an empty node
            // string and the ping dialog stays up. Any other code ends the step with the
            // FETCH_NODE_FAIL ordinal.
            if (errCode != 6017 && errCode != 6018 && errCode != 6116) {
                this.dialogAlert.dismiss()
                val dialog: BackHandlingActivity? = DialogFactory.createErrorDialog(
                    this.context as AppCompatActivity,
                    errCode,
                    backPressed = RejectAllFilter
                )
                if (dialog != null) {
                    // Cancelling the error dialog only dismisses it; the task failure below is
                    // reported regardless of how the user closes it.
                    dialog.setOnCancelListener {
                        dialog.dismiss()
                    }
                    dialog.show()
                }
                this.channelTask.failure(Launcher.LauncherError.FETCH_NODE_FAIL.ordinal)
                return
            }
            channelTask.attachNode(this.launchInfo, "", this.dialogAlert)
        }

        override fun onResult(data: String?) {
            val director = runtimeDirector
            if (director != null && director.isRedirect("-1154b53a", 0)) {
                director.invocationDispatch("-1154b53a", 0, this, data)
                return
            }
            // Posting runs the debug toast, the error handling and attachNode on the main thread,
            // whichever thread delivers the result.
            getMainHandler().post {
                if (isDebugPanelEnabled(context)) {
                    AppUtils.showToast("获取到节点了")
                    // A nonzero DispatchTask.dispatchState is replayed through error() and reset
                    // to 0 so it is applied once. For example, 6017 calls attachNode with an empty
                    // string and then dismisses the dialog, while 1234 fails the step.
                    if (DispatchTask.dispatchState != 0) {
                        error(DispatchTask.dispatchState, "")
                        DispatchTask.dispatchState = 0
                        dialogAlert.dismiss()
                        return@post
                    }
                }
                // A null result becomes an empty node string, the same value used for tolerated
                // errors.
                channelTask.attachNode(launchInfo, data ?: "", dialogAlert)
            }
        }

        object RejectAllFilter : Function1<BackHandlingActivity, Boolean> {
            private var runtimeDirector: RuntimeDirector? = null

            override fun invoke(dialog: BackHandlingActivity): Boolean {
                return accept(dialog)
            }

            /**
             * Returns false for every dialog unless redirected, and is passed as the error
             * dialog's backPressed handler.
             */
            public fun accept(dialog: BackHandlingActivity): Boolean {
                val director = this@RejectAllFilter.runtimeDirector
                if (director != null && director.isRedirect("-33ce1749", 0)) {
                    return director.invocationDispatch("-33ce1749", 0, this, dialog) as Boolean
                }
                return false
            }
        }
    }
}
