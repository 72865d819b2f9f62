/*
 * Handles the page's closePage bridge call. It first sends a success reply to the callback the
 * page named, then finishes the hosting activity.
 */
package app.jsbridge

import app.bridge2.WebBridge
import app.util.JsonParserHolder
import app.web.NativeBridgeHandler
import bridge.BridgeContext
import com.landaren.sora.web.core.bean.JSJsonParamsBean
import com.landaren.sora.web.core.bridge.WebCallbackRetCode
import com.landaren.sora.web.core.bridge.WebViewJsCallbackBean

/**
 * @Desc:关闭页面js调用处理器
 */
class ClosePageJsHandler : NativeBridgeHandler {
    override val methodNames: Array<String> = arrayOf("closePage")
    override fun handle(host: BridgeContext, params: JSJsonParamsBean) {
        // The reply carries only the SUCCESS return code. It is serialized with the shared parser
        // and does not depend on any params content.
        WebViewJsCallbackBean().let {
            it.retcode = WebCallbackRetCode.SUCCESS.code
            WebBridge.callWebMethod(
                host.getWebView(),
                params.callback,
                JsonParserHolder.getParser().toJson(it)
            )
        }
        host.getActivity().finish()
    }
}
