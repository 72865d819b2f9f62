package dialog

import android.app.Activity
import app.dialog2.MessageRemarkDialog
import app.language.LocaleManager
import com.landaren.zennorio.commonlib.bean.GamepadType

/**
 * The gamepad guide of the play screen: asks a player who uses a gamepad to try its features, or
 * shows the first-use guide for the connected pad.
 */
class GamepadDialog(activity: Activity) : MessageRemarkDialog(activity) {

    enum class GamepadDialogScene {
        FIRST_GAMEPAD,
    }

    constructor(activity: Activity, scene: GamepadDialogScene) : this(activity) {
        message = LocaleManager.getText("gamepad_first_use_guide", "试试手柄特色体验吧！")
        cancelVisible = false
    }

    constructor(activity: Activity, type: GamepadType) : this(activity) {
        message = LocaleManager.getText(
            if (type == GamepadType.LOGITECH) "gamepad_guide_logitech" else "gamepad_guide_default",
            "试试手柄特色体验吧！",
        )
        cancelVisible = false
    }

    /**
     * Shows this dialog again over the given activity, unless that activity is going away.
     */
    fun show(activity: Activity) {
        if (activity.isFinishing || activity.isDestroyed) return
        show()
    }

    companion object {

        fun show(
            activity: Activity,
            message: String,
            cancelVisible: Boolean,
            confirmText: String,
            cancelText: String,
            onCancel: () -> Unit,
            onConfirm: () -> Unit,
        ): GamepadDialog {
            return GamepadDialog(activity).also {
                it.message = message
                it.cancelVisible = cancelVisible
                it.confirmText = confirmText
                it.cancelText = cancelText
                it.onCancel = onCancel
                it.onConfirm = onConfirm
                it.show(activity)
            }
        }
    }
}
