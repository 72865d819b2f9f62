/*
 * Handles an ApiException by toasting its message when enabled, then passing its code and message
 * to a callback, the same one the base handler is given.
 */
package app.error

import app.util.showToast

open class ApiExceptionHandler(
    private val showApiErrorToast: Boolean = true,
    private val showBaseToast: Boolean = true,
    private val mBlock: (code: Int, msg: String) -> Unit = DefaultBlock
) : BaseExceptionHandler(showBaseToast, mBlock) {
    override fun onApiExceptionCall(apiException: ApiException) {
        if (showApiErrorToast) {
            apiException.errorMessage.showToast()
        }
        // Runs whether or not the toast is shown, and the default callback does nothing.
        mBlock(apiException.errorCode, apiException.errorMessage)
    }

    override fun logError(e: Throwable) {
    }

    private object DefaultBlock : (Int, String) -> Unit {
        // NO-OP placeholder, will be used when no callback is provided to the handler.
        override fun invoke(code: Int, msg: String) {

        }

    }
}
