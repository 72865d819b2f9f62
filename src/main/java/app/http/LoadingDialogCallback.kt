/*
 * Shows a loading dialog as soon as the callback is constructed and dismisses it once the base
 * class reports that the request has finished.
 */
package app.http

import android.app.Activity
import app.dialog2.LoadingDialog

/**
 * 展示loading_dialog的网络服务回调
 *
 */
abstract class LoadingDialogCallback<T>(
    private val activity: Activity
) : BaseHttpCallback<T>(activity) {

    private val dialog: LoadingDialog = LoadingDialog(activity)

    init {
        dialog.show()
    }

    override fun onRequestFinished() {
        dialog.dismiss()
    }

}
