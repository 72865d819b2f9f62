/*
 * Translates each payment SDK callback into a PayResult2 wrapped in a PayResultEvent and posts it
 * on EventBus, so listeners get one event type for every outcome.
 */
package app.pay2

import com.landaren.zennorio.interfaces.SdkPayCallback
import com.landaren.gamecloud.pay.module.Type
import app.pay.PayResult2
import app.util4.EventBus

class PayCallbackAdapter : SdkPayCallback {
    override fun onSuccess(requestId: Int, message: String?, params: Map<String, Any?>?) {
        // Success passes the message as the second PayResult2 argument; onFailed passes it as the
        // third.
        EventBus.post(PayResultEvent(PayResult2(Type.SUCCESS, message ?: "", "")))
    }

    override fun onFailed(errorCode: Int, message: String?) {
        // error code 115 is reported as an account error
        EventBus.post(
            PayResultEvent(
                PayResult2(
                    if (errorCode == 115) Type.ACCOUNT_ERROR else Type.FAILED,
                    "",
                    message ?: ""
                )
            )
        )
    }

    override fun onCancel(errorCode: Int, message: String?) {
        // Cancel ignores its error code and message, posting empty strings.
        EventBus.post(PayResultEvent(PayResult2(Type.CANCEL, "", "")))
    }

    override fun onUnknown(message: String?) {
        EventBus.post(PayResultEvent(PayResult2(Type.UNKNOWN, "", "")))
    }

    override fun onWechatNotInstall() {
        EventBus.post(PayResultEvent(PayResult2(Type.NOT_INSTALL_WECHAT, "", "")))
    }
}
