/*
 * Closes the given dialog, then logs out through the SDK login manager without asking the user to
 * confirm.
 */
package pay.dialog

import com.landaren.gamecloud.torvinor.SdkLoginManager
import app.dialog2.BaseDialog

/**
 * 关闭对话框并登出的回调
 */
class DismissAndLogoutCallback(
    private val dialog: BaseDialog
) : (() -> Unit) {
    override fun invoke() {
        dialog.dismiss()
        SdkLoginManager.instance.logoutWithoutConfirm()
    }
}
