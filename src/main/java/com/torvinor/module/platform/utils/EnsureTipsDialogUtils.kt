/*
 * Holds one shared confirmation tips dialog. Each show call dismisses the previous dialog if it is
 * still on screen, then builds a new one on the current activity. Both the confirm button and the
 * optional close button dismiss it and then run the caller's closeAction.
 */
package com.torvinor.module.platform.utils

import com.torvinor.module.platform.view.EnsureTipsDialog
import com.torvinor.openapi.ComboApplication

object EnsureTipsDialogUtils {

    private var dialog: EnsureTipsDialog? = null

    fun show(tips: String, closeAction: (() -> Unit)? = null, closeable: Boolean = true) {
        try {
            // Only a dialog still on screen is dismissed; the field is replaced below either way.
            if (dialog != null && dialog?.isShowing == true) {
                dialog?.dismiss()
                dialog = null
            }
            dialog = EnsureTipsDialog(
                ComboApplication.getCurrentActivity(),
                tips,
                PlatformTools.getString("combo_platform_ensure")
            ).apply {
                // The back key and outside taps can't close it, so only its buttons do.
                setCancelable(false)
            }
            dialog?.show()
            dialog?.setEnsureListener {
                dialog?.dismiss()
                closeAction?.invoke()
            }

            if (closeable) {
                dialog?.setCloseable(true)
                dialog?.setCloseListener {
                    dialog?.dismiss()
                    closeAction?.invoke()
                }
            }
        } catch (e: Exception) {
            // Any exception while building or showing is printed and swallowed, so show never
            // throws to its caller.
            e.printStackTrace()
        }
    }
}
