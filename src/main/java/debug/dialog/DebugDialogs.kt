/*
 * Builds a developer menu of seven entries as a list dialog. For the chosen entry it either shows
 * a dialog or banner at once, or first collects text fields and then shows it. showDebugMenu
 * creates the list and hands each tapped index to DebugDialogAction, which dispatches by position,
 * so the array order must match the when branches. Every dialog made through DialogBuilders here
 * is raised as an overlay window, and most branches then call WolfUiKernel.hideDebugMenu. Typed
 * text goes through DialogText.resolve before display.
 */
package debug.dialog

import android.os.Build
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.landaren.zennorio.bean.LaunchInfo
import com.landaren.zennorio.main.startup.task.CheckNetworkTypeTask
import com.landaren.zennorio.upgrade.ui.DownloadDialog
import com.landaren.gamecloud.playcenter.main.MainActivity
import com.landaren.wolf.ui.WolfUiKernel
import app.dialog.CommonDialog
import i18n.DialogText
import message.ToastManager
import tip.NetworkTipDialog
import utils.DialogBuilders
import utils.toast

object DebugDialogs {

    fun showDebugMenu(activity: AppCompatActivity) {
        // Entry positions are the indices DebugDialogAction switches on: 0 is a form for
        // CommonDialog, 1 a toast, 2 the top banner, 3 the network-type prompt, 4
        // NetworkTipDialog, and 5 and 6 are DownloadDialog in the APK_DAMAGE and FAILED states.
        val list = arrayOf(
            "MessageDialog",
            "Toast",
            "顶部横幅",
            "流量提醒弹窗",
            "权限开启提示弹窗",
            "更新弹窗-包校验失败",
            "更新弹窗-网络异常"
        )

        // If createListDialog returns null, the safe calls skip create and show, and nothing
        // appears.
        DialogBuilders.createListDialog(
            activity,
            list,
            action = DebugDialogAction(activity)
        )
            ?.create()
            ?.apply {
                // From API 26 (O), overlay windows must use TYPE_APPLICATION_OVERLAY, while older
                // releases take TYPE_SYSTEM_ALERT; either one needs the draw-over-other-apps
                // permission.
                window?.type = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                } else {
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                }
            }?.show()
    }

    /**
     * Receives the tapped list index; an index with no branch, such as 7 or -1, falls through the
     * when and does nothing.
     */
    private class DebugDialogAction(
        private val activity: AppCompatActivity
    ) : (Int) -> Unit {
        override fun invoke(index: Int) {
            when (index) {
                0 -> {
                    // Each row pairs a prompt with a default value, and the callback below reads
                    // the entered strings by row position, so values[5] is the button-layout row.
                    DialogBuilders.createFormDialog(
                        activity,
                        arrayOf(
                            arrayOf("请输入title", "comm_dialog_title_tip"),
                            arrayOf("请输入content", ""),
                            arrayOf("请输入remark", ""),
                            arrayOf("请输入left/top btn text", "cancel"),
                            arrayOf("请输入right/bottom btn text", "ensure"),
                            arrayOf("按钮排布方向 垂直/水平", "水平"),
                        ),
                        object : (List<String>) -> Unit {

                            override fun invoke(values: List<String>) {
                                // Any exception while building the dialog is caught and reported
                                // with a toast asking the user to check the input. An example is
                                // an IndexOutOfBoundsException when fewer than six values arrive.
                                // Because hideDebugMenu is skipped in that case, the menu stays
                                // open.
                                try {
                                    CommonDialog(activity).apply {
                                        val title = values[0]
                                        val message = values[1]
                                        val remark = values[2]
                                        val cancelText = values[3]
                                        val confirmText = values[4]

                                        setTitle(DialogText.resolve(title))
                                        setMessage(DialogText.resolve(message))
                                        // An empty cancel field hides the left button; its text is
                                        // still set two lines later, so only its visibility
                                        // changes.
                                        if (cancelText.isEmpty()) {
                                            setLeftButtonVisible(false)
                                        }
                                        setRemark(remark)
                                        setLeftButtonText(DialogText.resolve(cancelText))
                                        setRightButtonText(DialogText.resolve(confirmText))
                                        // Only the exact default text "水平" passes true; any other
                                        // entry, such as "垂直", passes false.
                                        setButtonsHorizontal(values[5] == "水平")
                                    }.show()
                                    WolfUiKernel.hideDebugMenu()
                                } catch (e: Exception) {
                                    ToastManager.instance.showToast(activity, "请检查输入是否合法")
                                }
                            }
                        }
                    )?.create()?.apply {
                        // Makes the same overlay type choice as in showDebugMenu, with the version
                        // test written the other way round.
                        window?.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        } else {
                            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                        }
                    }?.show()
                }
                1 -> {
                    DialogBuilders.createToastDialog(
                        activity,
                        arrayOf("请输入toast 多语言 key"),
                        object : (List<String>) -> Unit {
                            override fun invoke(values: List<String>) {
                                try {
                                    val key = values[0]
                                    // An empty key shows nothing and raises no error toast, and
                                    // the menu stays open.
                                    if (key.isNotEmpty()) {
                                        toast(
                                            DialogText.resolve(key)
                                        )
                                        WolfUiKernel.hideDebugMenu()
                                    }
                                } catch (e: Exception) {
                                    ToastManager.instance.showToast(activity, "请检查输入是否合法")
                                }
                            }
                        }

                    )?.create()?.apply {
                        window?.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        } else {
                            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                        }
                    }?.show()
                }
                2 -> {  // 横幅
                    DialogBuilders.createFormDialog(
                        activity,
                        arrayOf(
                            arrayOf("请输入left", ""),
                            arrayOf("请输入right", "common_i_know"),
                            arrayOf("请输入subtitle", ""),
                            arrayOf("请输入titleSuffix", ""),
                            arrayOf("是否显示关闭按钮 X (是/否)", "否"),
                        ),
                        object : (List<String>) -> Unit {

                            override fun invoke(values: List<String>) {
                                try {
                                    ((activity as? MainActivity)?.apply {
                                        // Fields are read by position: the first goes to content,
                                        // the second to expandContent, the third to expandText and
                                        // the fourth to expandRightText, each resolved through
                                        // DialogText. Only "是" in the fifth field shows the close
                                        // button.
                                        val title = values[0]
                                        val subtitle = values[1]
                                        val expandSubTitle = values[2]
                                        val right = values[3]
                                        val isShowCloseBtn = values[4] == "是"

                                        showTopNoticeTips(
                                            content = DialogText.resolve(title),
                                            expandContent = DialogText.resolve(subtitle),
                                            icon = null,
                                            isShowCloseBtn = isShowCloseBtn,
                                            expandText = DialogText.resolve(expandSubTitle),
                                            expandRightText = DialogText.resolve(right),
                                            autoDismissAfter = -1
                                        )
                                    })
                                    WolfUiKernel.hideDebugMenu()

                                } catch (e: Exception) {
                                    ToastManager.instance.showToast(activity, "请检查输入是否合法")
                                }
                            }
                        }
                    )?.create()?.apply {
                        window?.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        } else {
                            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                        }
                    }?.show()
                }
                3 -> {
                    // The prompt is built with a LaunchInfo of empty strings, zero numbers and
                    // false flags, and with callbacks whose invoke bodies are empty, so its
                    // buttons run no extra code from this file.
                    CheckNetworkTypeTask.CheckNetworkTypeDialog(
                        activity,
                        LaunchInfo("", false, "", 0, 0, false),
                        ConfirmAction,
                        CancelAction
                    ).show()

                    WolfUiKernel.hideDebugMenu()
                }
                4 -> {
                    // Takes no input; the menu is hidden right after show is called.
                    NetworkTipDialog(activity).show()
                    WolfUiKernel.hideDebugMenu()
                }
                5 -> {
                    // Both download entries use the same construction and differ only in Status,
                    // each with progress 0 and an empty title and content.
                    DownloadDialog(
                        activity,
                        DownloadDialog.Status.APK_DAMAGE,
                        progress = 0,
                        title = "",
                        content = ""
                    ).show()
                    WolfUiKernel.hideDebugMenu()
                }
                6 -> {
                    DownloadDialog(
                        activity,
                        DownloadDialog.Status.FAILED,
                        progress = 0,
                        title = "",
                        content = ""
                    ).show()
                    WolfUiKernel.hideDebugMenu()
                }
            }
        }

        /**
         * These are empty callbacks handed to CheckNetworkTypeDialog; declaring them as objects
         * means a single instance is shared across every use.
         */
        private object ConfirmAction : () -> Unit {
            override fun invoke() {
            }
        }

        private object CancelAction : () -> Unit {
            override fun invoke() {
            }
        }
    }

}
