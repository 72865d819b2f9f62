/*
 * Looks up an SdkHolderService through ServiceRegistry and caches it for getService. getService
 * only reads that cache, so it returns null until findService has run.
 */
package app.dialog

import com.landaren.hotfix.runtime.patch.EmptyArgs
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import service.registry.ServiceRegistry

internal object SdkHolderLocator {

    private var cachedService: SdkHolderService? = null

    fun findService(providerName: String?): SdkHolderService? {
        m__m?.let {
            if (it.isRedirect("-3b8df423", 0)) {
                return it.invocationDispatch("-3b8df423", 0, this, providerName) as SdkHolderService?
            }
        }
        // Picks the first registered provider whose providerName equals the argument; a null
        // argument matches a null name. If none matches, the first loaded provider is used.
        var service = ServiceRegistry.iterator(
            SdkHolderService::class.java
        ).asSequence().firstOrNull { it -> it.providerName() == providerName }
        if (service == null) {
            service = ServiceRegistry.loadFirst(SdkHolderService::class.java)
        }
        // The cache is overwritten on every call, even with null, so a failed lookup clears any
        // earlier service.
        cachedService = service
        return service
    }

    fun getService(): SdkHolderService? {
        m__m?.let {
            if (it.isRedirect("-3b8df423", 1)) {
                return it.invocationDispatch("-3b8df423", 1, this, *EmptyArgs.EMPTY) as SdkHolderService?
            }
        }
        return cachedService
    }

    fun refresh() {
        m__m?.let {
            if (it.isRedirect("-3b8df423", 2)) {
                it.invocationDispatch("-3b8df423", 2, this, *EmptyArgs.EMPTY)
                return
            }
        }
    }

    /**
     * 全局运行指导，info:[RuntimeDirector]
     */
    @JvmField
    var m__m: RuntimeDirector? = null
}
