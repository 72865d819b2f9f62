/*
 * Answers the getCookieInfo JavaScript bridge call with the current login token and user ID. A
 * callback bean with retcode 0 carries them under ltoken and ltuid, is serialized to JSON with
 * Gson and is sent to the callback named in the request.
 */
package webview.bridge

import app.h5log.LoginManager2
import app.util4.AppUtils
import app.util4.WebCookieBridge
import app.web.NativeBridgeHandler
import com.landaren.sora.web.core.bridge.WebViewJsCallbackBean
import com.landaren.sora.web.core.bean.JSJsonParamsBean
import bridge.BridgeContext

/**
 * 获取Cookie信息 js接口
 */
class CookieInfoJsHandler : NativeBridgeHandler {
    override fun handle(
        host: BridgeContext,
        params: JSJsonParamsBean
    ) {
        val bean = WebViewJsCallbackBean()
        bean.retcode = 0
        val map = bean.data
        map.put("ltoken", LoginManager2.getComboToken())
        bean.data.put("ltuid", LoginManager2.getUserId())
        WebCookieBridge.sendCallback(
            host.target(), params.callback, AppUtils.getGson().toJson(
                bean
            )
        )

    }

    override val methodNames: Array<String> = arrayOf("getCookieInfo")

}
