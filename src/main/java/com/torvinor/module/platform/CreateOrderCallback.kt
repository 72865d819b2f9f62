/*
 * Handles the response to an order-creation request. On success it hides the progress view and
 * passes the order number, amount, foreign serial and encoded order to the caller's lambda. Null
 * data or a failure instead reports code -109 through CallbackManager.callPayResult, and the
 * lambda is not called. On failure, codes 122 and 135 show the server message in a confirm dialog,
 * and any other code shows a toast.
 */
package com.torvinor.module.platform

import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.module.platform.PlatformApiServer.CreateOrderEntity
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.module.platform.view.EnsureTipsDialog
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.support.ToastUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class CreateOrderCallback(private val callback:(
    orderId: String?,
    amount: Int,
    foreignSerial: String?,
    serverBody: String?
    ) -> Unit) : ComboResponseCallback<CreateOrderEntity>() {

    override fun onSuccess(data: CreateOrderEntity?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, arrayOf(data))
            return
        }
        // The progress view is hidden before the null check, so it closes whether or not data
        // arrived.
        ProgressViewUtils.hide(SDKConfig.instance.activity)
        if (data != null) {
            callback(data.orderNo, data.amount.toInt(), data.foreignSerial, data.encodeOrder)
        } else {
            CallbackManager.getInstance()
                .callPayResult(-109, "create order failed,the data is null!")
        }
    }

    override fun onFailure(code: Int, t: Throwable) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, arrayOf(code, t))
            return
        }
        // These codes carry a message meant to be shown to the user
        if (code == 122 || code == 135) {
            val ensureTipsDialog = EnsureTipsDialog(
                SDKConfig.instance.activity,
                t.message ?: "",
                PlatformTools.getString("tips_ok")
            )
            // Confirming the dialog dismisses it through OrderFailureDismissListener, with a null
            // view.
            ensureTipsDialog.setEnsureListener { OrderFailureDismissListener(ensureTipsDialog).onClick(null) }
            ensureTipsDialog.show()
        } else {
            ToastUtils.show(PlatformTools.getString("createOrder_failed"))
        }
        // This runs for every failure code, after the dialog or toast. For example, code 135 with
        // message "x" gives "create order failed,code is 135 and the msg is x".
        CallbackManager.getInstance()
            .callPayResult(
                -109,
                "create order failed,code is $code and the msg is ${t.message}"
            )
        ProgressViewUtils.hide(SDKConfig.instance.activity)
    }

    companion object {
        // Hot-fix hook; when set, calls can be redirected to a patch
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
