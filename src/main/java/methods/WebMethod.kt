package methods

/** The web layer's built-in page method: closePage. */
typealias WebMethod = app.jsbridge.ClosePageJsHandler
