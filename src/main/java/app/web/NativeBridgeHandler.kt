package app.web

import bridge.BridgeContext
import com.landaren.sora.web.core.bean.JSJsonParamsBean

/**
 * Native 桥接方法处理器
 *
 * 每个 NativeBridgeHandler 处理一个或多个具体的桥接方法
 */
interface NativeBridgeHandler {

    /** 此处理器支持的 method 字符串 */
    val methodNames: Array<String>

    /**
     * Both flags default to false; an implementation reports true only by overriding the getter.
     */
    val isSupported: Boolean
        get() = false

    val isDebug: Boolean
        get() = false

    /**
     * 处理桥接调用。
     * @param context 桥接上下文
     * @param params 来自 WebView 的参数
     */
    fun handle(context: BridgeContext, params: JSJsonParamsBean)
}
