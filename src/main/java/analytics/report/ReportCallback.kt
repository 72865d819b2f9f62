/*
 * Adapts two lambdas to the network Callback2 interface, forwarding success and failure messages
 * to them unchanged.
 */
package analytics.report

import aerial.log.LoggerProvider
import app.network.Callback2

class ReportCallback(
    val successCallback: (msg: String) -> Unit,
    val failCallback: (msg: String, e: java.lang.Exception?) -> Unit
) : Callback2 {
    override fun onFailure(message: String, e: java.lang.Exception?) {
        failCallback(message, e)
    }

    override fun onSuccess(message: String) {
        successCallback(message)
    }

    companion object {
        /**
         * Builds a default callback that only logs the outcome; the message and exception reach
         * the log only on failure.
         */
        fun create() =
            ReportCallback(
                successCallback = { msg ->
                    LoggerProvider.logger.i("easyLogCallback", "request success")
                },
                failCallback = { msg, e ->
                    LoggerProvider.logger.e("easyLogCallback", "request failed: meseage: $msg, exception: $e")
                }
            )
    }
}
