/*
 * Closes the loading dialog on error; the code, message and throwable are ignored and nothing is
 * logged.
 */
package pay.dialog

import app.dialog2.LoadingDialog

/**
 * 出错时关闭加载状态的回调
 */
class DismissOnErrorCallback(
    private val loadingView: LoadingDialog
) : ((Int, String, Throwable) -> Unit) {
    override fun invoke(errorCode: Int, errorMsg: String, throwable: Throwable) {
        loadingView.dismiss()
    }
}
