/*
 * When invoked, finishes the dialog's activity and exits the process through finishAndExitProcess.
 */
package com.landaren.zennorio.main.page

import app.dialog2.MessageRemarkDialog
import app.util4.AppUtils.finishAndExitProcess

class ApplyValueAction(private val dialog: MessageRemarkDialog) : Function0<Unit> {
    override fun invoke() {
        finishAndExitProcess(dialog.activity)
    }
}
