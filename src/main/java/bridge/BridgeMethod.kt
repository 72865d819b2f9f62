package bridge

/** The JS bridge's handler type is the app's NativeBridgeHandler; the page it serves is a JsHost. */
typealias BridgeMethod = app.web.NativeBridgeHandler

typealias BridgeContext = host.JsHost
