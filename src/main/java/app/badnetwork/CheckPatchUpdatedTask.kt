/*
 * On first launch, shows a patch-updated dialog when both the Box alert flag and the SDK service
 * allow it; otherwise the step succeeds at once. The dialog text comes from the SDK dialog config
 * used as locale keys, falling back to update_title and patch_update_msg. Confirm fails the step
 * with CLOUD_PATCH_UPDATED, clears the first-launch flag and exits the process. Cancel is shown
 * only for the RECOMMEND update type and continues the launch. Right after show(), the SDK service
 * is told that the dialog appeared.
 */
package app.badnetwork

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.dialog.SdkHolderLocator
import app.dialog2.MessageRemarkDialog
import app.language.LocaleManager
import app.sdk.AppLifecycleTracker
import com.landaren.zennorio.bean.LaunchInfo
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.interfaces.IPatchService
import com.landaren.zennorio.interfaces.patch.ExecutingCloudSdkPatchDialogUpdateType
import com.landaren.zennorio.main.startup.Launcher
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import launch.chain.LaunchTask
import service.registry.ServiceRegistry
import kotlin.system.exitProcess

class CheckPatchUpdatedTask : LaunchTask() {
    override fun doAction(context: Context, info: LaunchInfo) {
        m__m?.let {
            if (it.isRedirect("2c988b0e", 1)) {
                it.invocationDispatch("2c988b0e", 1, this, context, info)
                return
            }
        }

        // Channel-dependent source for the patch alert settings
        val patchUpdateAlertEnable = Box.getBoolean(if ("obrevo" == "obrevo") "cloud_patch_update_alert" else "mi_cloud_patch_update_alert",true)
        // Same true comparison, so SdkHolderLocator's service decides; with no service the result
        // is false and no alert is shown.
        val canPatchUpdateAlert = if ("obrevo" == "obrevo") {
                SdkHolderLocator.getService()?.canCloudSdkPatchAlert() ?: false
            } else {
                ServiceRegistry.loadFirst(IPatchService::class.java)?.canCloudSdkPatchAlert() ?: false
            }
        // All three conditions must hold. On a later launch, for example, isFirstLaunch is false
        // and the step succeeds.
        if (AppLifecycleTracker.isFirstLaunch() && patchUpdateAlertEnable && canPatchUpdateAlert) {
            // This literal comparison is false, so the dialog config comes from SdkHolderLocator,
            // and a null config leaves the default keys below.
            val cloudSdkPatchDialogConfig = if ("obrevo" == "mihoyo") {
                    ServiceRegistry.loadFirst(IPatchService::class.java)?.getCloudSdkPatchDialogConfig()
                } else {
                    SdkHolderLocator.getService()?.getCloudSdkPatchDialogConfig()
                }

            // The config title is used as a locale key, with the update_title text as the second
            // argument.
            val dialogTitle = LocaleManager.getText(cloudSdkPatchDialogConfig?.patchDialogTitle ?: "update_title",LocaleManager.getText("update_title"))
            val dialogContent = LocaleManager.getText(cloudSdkPatchDialogConfig?.patchDialogContent ?: "patch_update_msg",LocaleManager.getText("patch_update_msg"))
            // Null config or any other update type gives false, leaving only the exit button.
            val shouldShowCancelButton = cloudSdkPatchDialogConfig?.updateType == ExecutingCloudSdkPatchDialogUpdateType.RECOMMEND.value

            MessageRemarkDialog(context as AppCompatActivity).apply {
                title = dialogTitle ?: LocaleManager.getText("update_title")
                message = dialogContent ?: LocaleManager.getText("patch_update_msg")
                setCancelable(false)
                // Confirm means closing the game; cancel means continuing without the update.
                confirmText = LocaleManager.getText("close_game")
                cancelText = LocaleManager.getText("upgrade_dialog_maybe_next_time")
                cancelVisible = shouldShowCancelButton
                onConfirm = PatchExitCallback(this@CheckPatchUpdatedTask,dialogTitle,dialogContent,shouldShowCancelButton,info )
                onCancel = PatchContinueCallback(this@CheckPatchUpdatedTask,dialogTitle,dialogContent,shouldShowCancelButton,info )
                show()
            }

            // Also false, so SdkHolderLocator is notified. This runs right after show() returns,
            // before the player answers.
            if ("obrevo" == "mihoyo") {
                ServiceRegistry.loadFirst(IPatchService::class.java)?.showCloudSdkPatchDialogCallback()
            } else {
                SdkHolderLocator.getService()?.showCloudSdkPatchDialogCallback()
            }
        } else {
            succeed(info)
        }
    }

    /**
     * Exit action for the patch dialog.
     */
    class PatchExitCallback(private val owner:CheckPatchUpdatedTask,private val dialogTitle:String?,private val dialogContent:String?,private val shouldShowCancelButton:Boolean, private val info:LaunchInfo):()->Unit{
        override fun invoke() {
            onInvoke()
        }

        private fun onInvoke() {
            m__m?.let {
                if (it.isRedirect("519c36da", 0)) {
                    it.invocationDispatch("519c36da", 0, this, *EmptyArgs.EMPTY)
                    return
                }
            }
            // Reports CLOUD_PATCH_UPDATED by its value rather than its ordinal, unlike the other
            // failures in these files.
            owner.failure(Launcher.LauncherError.CLOUD_PATCH_UPDATED.value)
            // The flag is cleared before exitProcess(0) ends the process; no code after that call
            // runs.
            AppLifecycleTracker.setFirstLaunch(false)
            exitProcess(0)
        }

        companion object{
            @JvmField
            var m__m: RuntimeDirector? = null
        }
    }

    /**
     * Reachable only when the cancel button is visible (RECOMMEND). It continues the launch with
     * the same info.
     */
    class PatchContinueCallback(private val owner:CheckPatchUpdatedTask,private val dialogTitle:String?,private val dialogContent:String?,private val shouldShowCancelButton:Boolean, private val info:LaunchInfo):()->Unit{
        override fun invoke() {
            onInvoke()
        }

        private fun onInvoke() {
            m__m?.let {
                if (it.isRedirect("519c36db", 0)) {
                    it.invocationDispatch("519c36db", 0, this, *EmptyArgs.EMPTY)
                    return
                }
            }
            owner.succeed(info)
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
            if (it.isRedirect("2c988b0e", 0)) {
                return it.invocationDispatch("2c988b0e", 0, this, *EmptyArgs.EMPTY) as String
            }
        }
        return "CheckPatchUpdatedTask"
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }


}
