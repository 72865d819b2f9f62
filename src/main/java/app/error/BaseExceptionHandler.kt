package app.error

import app.language.LocaleManager
import app.util.showToast
import io.reactivex.functions.Consumer
import java.net.SocketTimeoutException

/**
 * The error consumer API calls subscribe with. A server error (ApiException: a non-zero retcode)
 * goes to onApiExceptionCall; any other failure is logged and handed to the block, a timeout as
 * -999 and every other failure (no network, unreadable answer) as -1, with a toast if asked.
 */
abstract class BaseExceptionHandler(
    private val showToast: Boolean = true,
    private val block: (code: Int, msg: String) -> Unit
) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        if (e is ApiException) {
            onApiExceptionCall(e)
            return
        }
        logError(e)
        val timeout = e is SocketTimeoutException
        val text = LocaleManager.getText(if (timeout) "http_time_out" else "unknown_host")
        if (showToast) text.showToast()
        block(if (timeout) -999 else -1, text)
    }

    abstract fun onApiExceptionCall(e: ApiException)

    abstract fun logError(e: Throwable)
}
