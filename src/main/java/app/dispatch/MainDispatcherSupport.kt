/*
 * Turns a chosen MainDispatcherFactory into the Main dispatcher, or into an a0_2 that carries the
 * failure cause and hint. Because recoverStackTraces is fixed at true, createFailedDispatcher
 * returns an a0_2 rather than throwing. isFailedDispatcher recognises that result by its type.
 */
package app.dispatch

import app.dispatch.a0_2
import kotlinx.coroutines.internal.MainDispatcherFactory
import uj.a3_2

object MainDispatcherSupport {
    private val recoverStackTraces = true

    const val fastServiceLoaderKey = "kotlinx.coroutines.fast.service.loader"

    internal fun createFailedDispatcher(cause: Throwable?, errorHint: String?): a0_2 {
        return if (recoverStackTraces) {
            a0_2(cause, errorHint)
        } else {
            if (cause != null) {
                throw cause
            }
            missingMainDispatcherError()
        }
    }

    /**
     * The check works only by type, so any a0_2 counts as failed wherever it came from.
     */
    internal fun isFailedDispatcher(dispatcher: a3_2): Boolean = dispatcher is a0_2

    private fun missingMainDispatcherError(): Nothing {
        throw IllegalStateException(
            "Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'"
        )
    }

    /**
     * Any throwable from createDispatcher becomes a failed dispatcher that carries the factory's
     * own hintOnError text.
     */
    internal fun createDispatcherOrFailed(
        mainDispatcherFactory: MainDispatcherFactory,
        factories: List<MainDispatcherFactory>
    ): a3_2 =
        try {
            mainDispatcherFactory.createDispatcher(factories)
        } catch (e: Throwable) {
            createFailedDispatcher(e, mainDispatcherFactory.hintOnError())
        }
}
