/*
 * Runs a launch-chain step that checks server status and stops the launch while maintenance is
 * announced. It shows a loading dialog stored on LaunchInfo, requests checkStatus, and subscribes
 * two handlers: StatusCheckCallback for responses and an ApiErrorHandler for error codes. The
 * error path dismisses the loading dialog and maps each code to succeed or failure. The response
 * path passes on when there is no data or no maintenance info. Otherwise it shows a dialog whose
 * only exit reports a GAME_MAINTAIN failure.
 */
package app.badnetwork

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.cloud.ApiErrorHandler
import app.cloud.DispatcherApi
import app.cloud.MatrixDispatchApi
import com.landaren.zennorio.bean.LaunchInfo
import com.landaren.zennorio.bean.StatusCheckResponse
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.main.startup.Launcher
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import app.dialog2.LoadingDialog
import app.dialog2.MessageRemarkDialog
import io.reactivex.functions.Consumer
import app.language.LocaleManager
import launch.chain.LaunchTask
import app.page.lifecycle.disposeOnDestroyByContext
import network.RetrofitClient
import com.landaren.hotfix.runtime.patch.EmptyArgs
import utils.applySchedulers
import utils.formatDateTime

class CheckStatusTask : LaunchTask() {
    override fun doAction(context: Context, info: LaunchInfo) {
        val director = m__m
        // The key differs per class, and the index picks the method: 1 for doAction and 0 for
        // getTaskName.
        if (director != null && director.isRedirect("-76cf1b53", 1)) {
            director.invocationDispatch("-76cf1b53", 1, this, context, info)
            return
        }
        // An existing dialog on info is reused and stays on screen, so only one loading dialog is
        // created across chained steps.
        if (info.loading == null) {
            info.loading = LoadingDialog(context).apply { setCancelable(true) }.also { it.show() }
        }

        val call = if ("obrevo" == "obrevo") {
            RetrofitClient.create(MatrixDispatchApi::class.java).checkStatus()
        } else {
            RetrofitClient.create(DispatcherApi::class.java).checkStatus()
        }
        // Only the error handler and the maintenance branch dismiss info.loading. When the launch
        // goes on normally, the dialog is left showing. A -104999 code reports failure with an
        // empty message instead of the server's.
        call.applySchedulers()
            .subscribe(StatusCheckCallback(this@CheckStatusTask, info, context), ApiErrorHandler(false, false) { errorCode, message ->
                info.loading?.dismiss()
                // Server error codes: -110008 and -110003 let the launch go on, the rest map to launcher errors
                when (errorCode) {
                    -110008, -110003 -> succeed(info)
                    -104999 -> failure(Launcher.LauncherError.CHECK_STATUS_REQUEST_FAILED.ordinal, "")
                    -100 -> failure(Launcher.LauncherError.ERROR_ACCOUNT_INVALID.ordinal, message)
                    -1000 -> failure(Launcher.LauncherError.ERROR_QUERY_LIMITED.ordinal, message)
                    -999 -> failure(Launcher.LauncherError.ERROR_REQUEST_TIME_OUT.ordinal, message)
                    else -> failure(Launcher.LauncherError.CHECK_STATUS_REQUEST_FAILED.ordinal, message)
                }
            })
            .disposeOnDestroyByContext(context)
    }

    override fun getTaskName(): String {
        val director = m__m
        if (director != null && director.isRedirect("-76cf1b53", 0)) {
            return director.invocationDispatch("-76cf1b53", 0, this, *EmptyArgs.EMPTY) as String
        }
        return "CheckStatusTask"
    }

    /**
     * The callback keeps the owning task, info and context so it can report succeed or failure
     * back through the task.
     */
    private class StatusCheckCallback(
        private val owner: CheckStatusTask,
        private val info: LaunchInfo,
        private val context: Context
    ) : Consumer<BaseEntity<StatusCheckResponse>> {

        override fun accept(entity: BaseEntity<StatusCheckResponse>) {
            // This redirect hook is a separate static from the task's own m__m.
            val director = StatusCheckCallback.m__m
            if (director != null && director.isRedirect("-7531fcbb", 0)) {
                director.invocationDispatch("-7531fcbb", 0, this, entity)
                return
            }
            // Missing data is treated as no restriction, and the launch continues.
            val statusCheckResponse = entity.data
            if (statusCheckResponse == null) {
                owner.succeed(info)
                return
            }
            val maintenanceInfo = statusCheckResponse.maintenance_info
            if (maintenanceInfo != null) {
                info.loading?.dismiss()
                val messageRemarkDialog: MessageRemarkDialog =
                    MessageRemarkDialog(context as AppCompatActivity)
                messageRemarkDialog.cancelVisible = false
                messageRemarkDialog.title = maintenanceInfo.title ?: ""
                // Dates are added only when both times are positive. For example, start_time 100
                // and end_time 200 give the content, the prefix text, formatDateTime(100000) and
                // formatDateTime(200000), each on its own line. A zero time shows the content
                // alone.
                messageRemarkDialog.message =
                    if (maintenanceInfo.start_time > 0 && maintenanceInfo.end_time > 0) {
                        ((maintenanceInfo.content ?: "") + "\n" + LocaleManager.getText("maintain_alert_date_content_prefix") + '\n' + formatDateTime(maintenanceInfo.start_time * 1000) + '\n' + formatDateTime(maintenanceInfo.end_time * 1000))
                    } else {
                        maintenanceInfo.content ?: ""
                    }
                messageRemarkDialog.messageGravity = 8388611
                // With cancel hidden and the dialog not cancelable, confirm is the only way out,
                // and it always fails the chain without a message.
                messageRemarkDialog.setCancelable(false)
                messageRemarkDialog.onConfirm = {
                    owner.failure(Launcher.LauncherError.GAME_MAINTAIN.ordinal)
                }
                messageRemarkDialog.show()
                // Returning here keeps owner.succeed from running after the maintenance dialog.
                return
            }
            owner.succeed(info)
        }

        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
