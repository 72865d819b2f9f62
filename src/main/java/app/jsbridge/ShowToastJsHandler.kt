/*
 * Handles the page's showToast bridge call. It shows the toast text from the call's payload and
 * then reports success to the callback the page named.
 */
package app.jsbridge

import app.bridge2.WebBridge
import app.util.JsonParserHolder
import app.util.showToast
import app.web.NativeBridgeHandler
import bridge.BridgeContext
import com.landaren.sora.web.core.bean.JSJsonParamsBean
import com.landaren.sora.web.core.bean.PayloadCore
import com.landaren.sora.web.core.bean.toPayloadBean
import com.landaren.sora.web.core.bridge.WebCallbackRetCode
import com.landaren.sora.web.core.bridge.WebViewJsCallbackBean

/**
 * @Desc:展示toast的js桥调用处理器
 */
class ShowToastJsHandler : NativeBridgeHandler {
    override val methodNames: Array<String> = arrayOf("showToast")
    override fun handle(host: BridgeContext, params: JSJsonParamsBean) {
        // Parses the params as a PayloadCore and shows its toast field. If this step throws, no
        // callback is sent, because the reply is built afterwards.
        params.toPayloadBean(PayloadCore::class.java).toast.showToast()

        WebViewJsCallbackBean().let {
            it.retcode = WebCallbackRetCode.SUCCESS.code
            WebBridge.callWebMethod(
                host.getWebView(),
                params.callback,
                JsonParserHolder.getParser().toJson(it)
            )
        }
    }
}
