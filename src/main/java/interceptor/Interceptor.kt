package interceptor

import bridge.BridgeMethod
import com.landaren.sora.web.core.bean.JSJsonParamsBean
import host.JsHost

/**
 * Decides before a JS call is handled whether it may run; false blocks it.
 */
interface Interceptor {
    fun intercept(host: JsHost, params: JSJsonParamsBean, method: BridgeMethod): Boolean
}
