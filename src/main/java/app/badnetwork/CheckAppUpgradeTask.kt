/*
 * Shows a cancelable loading dialog while an app upgrade check runs, then maps the check's
 * callbacks to this launch step's outcome. A skipped or failed check hands the dialog on and
 * succeeds, a finished check succeeds, and any result reports a NEED_UPGRADE failure. onShown only
 * dismisses the loading dialog.
 */
package app.badnetwork

import android.content.Context
import app.dialog2.LoadingDialog
import app.upgrade.UpgradeCallback
import app.upgrade.UpgradeManager
import com.landaren.zennorio.bean.LaunchInfo
import com.landaren.zennorio.main.startup.Launcher
import launch.chain.LaunchTask

class CheckAppUpgradeTask : LaunchTask() {
    override fun doAction(context: Context, info: LaunchInfo) {
        // 检查app更新
        val dialog = LoadingDialog(context).apply { setCancelable(true) }
        dialog.show()
        UpgradeManager.startUpgradeCheck(
            context,
            object : UpgradeCallback {
                override fun onShown() {
                    dialog.dismiss()
                }

                override fun onSkipped() {
                    // The loading dialog is not dismissed here; it is handed to later tasks
                    // through info.loading. onFinished succeeds without setting it.
                    info.loading = dialog
                    succeed(info)
                }

                override fun onResult(hasUpgrade: Boolean) {
                    failure(Launcher.LauncherError.NEED_UPGRADE.ordinal)
                }

                override fun onFinished() {
                    succeed(info)
                }

                override fun onFailed() {
                    info.loading = dialog
                    succeed(info)
                }
            },
            type = 2,
            dispatchTransNo = info.transNo
        )
    }

    override fun getTaskName(): String {
        return "CheckAppUpgrade"
    }

}
