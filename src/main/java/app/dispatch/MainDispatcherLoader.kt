/*
 * Chooses the Main coroutine dispatcher once, when this object is first initialised. It gets every
 * MainDispatcherFactory either from m_2.a.d() or from ServiceLoader, depending on the flag read
 * with fastServiceLoaderKey. It keeps the factory with the highest loadPriority and asks
 * MainDispatcherSupport to build a dispatcher from it. An empty factory list or any throwable
 * produces a failed dispatcher instead of an exception.
 */
package app.dispatch

import app.dispatch.m0_2
import app.dispatch.m_2
import kotlinx.coroutines.internal.MainDispatcherFactory
import uj.a3_2
import java.util.ServiceLoader

internal object MainDispatcherLoader {
    private val FAST_SERVICE_LOADER_ENABLED = m0_2.e(MainDispatcherSupport.fastServiceLoaderKey, true)

    @JvmField
    val mainDispatcher: a3_2 = loadMainDispatcher()

    private fun loadMainDispatcher(): a3_2 {
        return try {
            val factories = if (FAST_SERVICE_LOADER_ENABLED) {
                m_2.a.d()
            } else {
                ServiceLoader.load(
                    MainDispatcherFactory::class.java,
                    MainDispatcherFactory::class.java.classLoader
                ).iterator().asSequence().toList()
            }
            // The factory with the highest load priority wins; the first one is kept on ties.
            var highestPriorityFactory = factories.firstOrNull()
            for (factory in factories.drop(1)) {
                // The !! cannot fail here, because the loop runs only when the list has a first
                // element.
                if (highestPriorityFactory!!.loadPriority < factory.loadPriority) {
                    highestPriorityFactory = factory
                }
            }
            // Null only when no factory was found at all, so there is no cause to attach.
            if (highestPriorityFactory ==  null) {
                MainDispatcherSupport.createFailedDispatcher(cause = null, errorHint = null)
            } else {
                MainDispatcherSupport.createDispatcherOrFailed(highestPriorityFactory, factories)
            }
        } catch (e : Throwable) {
            MainDispatcherSupport.createFailedDispatcher(e, errorHint = null)
        }
    }
}
