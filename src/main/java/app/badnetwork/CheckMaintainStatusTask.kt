/*
 * Stops launch when the dispatch reply stored on info reports maintenance. A missing dispatch
 * fails with DISPATCH_FAIL, and any result code other than MAINTENANCE succeeds. A maintenance
 * reply with both a title and content shows a non-cancelable single-button dialog whose confirm
 * fails with GAME_MAINTAIN. A maintenance reply missing either field fails with DISPATCH_FAIL.
 */
package app.badnetwork

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.dialog2.MessageRemarkDialog
import com.landaren.zennorio.bean.DispatchMaintenanceInfo
import com.landaren.zennorio.bean.DispatchResultCode
import com.landaren.zennorio.bean.LaunchInfo
import com.landaren.zennorio.main.startup.Launcher
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import launch.chain.LaunchTask

class CheckMaintainStatusTask : LaunchTask() {

    override fun doAction(context: Context, info: LaunchInfo) {
        m__m?.let {
            if (it.isRedirect("31ccce98", 1)) {
                it.invocationDispatch("31ccce98", 1, this, context, info)
                return
            }
        }
        val dispatchAreaResponse = info.dispatch

        if (dispatchAreaResponse != null) {
            // Compares the enum constant's name with result_code as strings. For example,
            // "MAINTENANCE" takes the dialog path, while any other value, including null,
            // succeeds.
            if (DispatchResultCode.MAINTENANCE.name != dispatchAreaResponse.result_code) {
                succeed(info)
            } else {
                dispatchAreaResponse.maintenance_info.let {
                    // Only show the maintenance dialog when both title and content are present
                    val maintain = if (it?.title.isNullOrEmpty() || it?.content.isNullOrEmpty()) null else it
                    if (maintain != null) {
                        // context must be an AppCompatActivity, or this cast throws.
                        MessageRemarkDialog(context as AppCompatActivity).apply {
                            cancelVisible = false
                            title = maintain.title
                            message = maintain.content
                            setCancelable(false)
                            // Confirming never resumes the launch; the step ends in failure.
                            onConfirm = MaintenanceConfirmCallback(maintain,this@CheckMaintainStatusTask,info,context)
                            show()
                        }
                    } else {
                        // Maintenance without usable text is reported as a dispatch failure, not
                        // as maintenance.
                        failure(Launcher.LauncherError.DISPATCH_FAIL.ordinal)
                    }
                }
            }
        } else {
            failure(Launcher.LauncherError.DISPATCH_FAIL.ordinal)
        }
    }

    /**
     * Confirm action for the maintenance dialog; it reports GAME_MAINTAIN through the owning task.
     */
    class MaintenanceConfirmCallback(private val maintain:DispatchMaintenanceInfo, private val owner:CheckMaintainStatusTask, private val info: LaunchInfo, private val context: Context):()->Unit{
        override fun invoke() {
            onInvoke()
        }

        private fun onInvoke() {
            m__m?.let {
                if (it.isRedirect("4594ca03", 0)) {
                    it.invocationDispatch("4594ca03", 0, this, *EmptyArgs.EMPTY)
                    return
                }
            }
            owner.failure(Launcher.LauncherError.GAME_MAINTAIN.ordinal)
        }

        companion object{
            @JvmField
            var m__m: RuntimeDirector? = null
        }
    }

    /**
     * Returns the fixed name unless m__m takes over, in which case its result is cast to String.
     */
    override fun getTaskName(): String {
        m__m?.let {
            if (it.isRedirect("31ccce98", 0)) {
                return it.invocationDispatch("31ccce98", 0, this, *EmptyArgs.EMPTY) as String
            }
        }
        return "CheckMaintainStatusTask"
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }


}
