/*
 * The dialog is dismissed before the block runs, so an exception from the block leaves the dialog
 * already dismissed.
 */
package pay.dialog

import app.dialog2.BaseDialog

/**
 * 关闭对话框并执行任务的回调
 */
class DismissAndRunCallback(
    private val dialog: BaseDialog,
    private val block: () -> Unit
) : (() -> Unit) {
    override fun invoke() {
        dialog.dismiss()
        block()
    }
}
