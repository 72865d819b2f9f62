package com.landaren.zennorio.commonlib.view.dialog

import android.app.Activity
import app.dialog2.MessageRemarkDialog
import app.language.LocaleManager

/**
 * Tells the player that the game vibrates with the picture. When closed it hands onGuideClosed how long
 * it was on screen, in ms.
 */
class VibrationGuideDialog(
    activity: Activity,
    private val onGuideClosed: (Long) -> Unit
) : MessageRemarkDialog(activity) {

    private var shownAt = 0L

    init {
        title = LocaleManager.getText("vibration_guide_title")
        message = LocaleManager.getText("vibration_guide_content")
        confirmText = LocaleManager.getText("common_i_know")
        cancelVisible = false
        setCancelable(false)
        onConfirm = { onGuideClosed(System.currentTimeMillis() - shownAt) }
    }

    override fun show() {
        shownAt = System.currentTimeMillis()
        super.show()
    }
}
