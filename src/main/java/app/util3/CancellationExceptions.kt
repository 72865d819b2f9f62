/*
 * Builds CancellationException instances with an attached cause, since its constructor takes only
 * a message.
 */
package app.util3

import java.util.concurrent.CancellationException

@SinceKotlin("1.4")
internal fun newCancellationException(message: String?, cause: Throwable?) : CancellationException {
    val exception = CancellationException(message)
    exception.initCause(cause)
    return exception
}

@SinceKotlin("1.4")
internal fun newCancellationExceptionFromCause(cause: Throwable?) : CancellationException {
    // The message is the cause's toString, or null when cause is null.
    val exception = CancellationException(cause?.toString())
    exception.initCause(cause)
    return exception
}
