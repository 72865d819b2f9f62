/*
 * Applies WindowStyleUtil's style to the PaymentDialog's window when invoked; if the window is
 * null, nothing happens.
 */
package pay.dialog

import app.tools.WindowStyleUtil

class WindowStyleAction(private val paymentDialog: PaymentDialog) : Function0<Unit> {
    override operator fun invoke() {
        paymentDialog.window?.let {
            WindowStyleUtil.applyWindowStyle(it)
        }
    }
}
