package methods

/** The web layer's built-in app method: showToast. */
typealias AppMethod = app.jsbridge.ShowToastJsHandler
