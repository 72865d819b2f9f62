/*
 * Central lookup for the app's services. Every typed getter goes through the inline getService,
 * which asks ServiceRegistry for the first implementation of the requested class and narrows it
 * with a safe cast. Errors from the registry are printed and swallowed. Callers therefore receive
 * either a usable service or null, never an exception.
 */
package service.loader

import com.landaren.zennorio.commonlib.web.UniWebViewRouterService
import com.landaren.zennorio.interfaces.ComboCompact
import com.landaren.zennorio.interfaces.IPatchService
import com.landaren.zennorio.interfaces.pay.PayService
import com.landaren.zennorio.interfaces.player.IPlayerService
import com.landaren.zennorio.interfaces.router.RouterService
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.landaren.zennorio.interfaces.wolf.RalbeTo
import com.landaren.zennorio.interfaces.sdkholder.ITorviNorHolder
import service.registry.ServiceRegistry

/**
 * Each getter resolves its service by type from ServiceRegistry (the route path only names it) and
 * yields null when it is missing or of another type.
 */
object ServiceLoader {

    fun getTorviNorHolder(): ITorviNorHolder? {
        val services = getService<ITorviNorHolder>("/ITorviNorHolder/combosdkholder")
        // Only a result that really is an ITorviNorHolder is passed on; anything else becomes
        // null.
        return if (services is ITorviNorHolder) {
            services
        } else {
            null
        }
    }

    fun getComboCompact(): ComboCompact? {
        return getService<ComboCompact>("/ComboCompact/combo")
    }

    fun getPatchService(): IPatchService? {
        return getService<IPatchService>("/IPatchService/patch")
    }

    fun getPayService(): PayService? {
        return getService<PayService>("/PayService/pay")
    }

    fun getPlayerService(): IPlayerService? {
        return getService<IPlayerService>("/IPlayerService/player")
    }

    fun getRouterService(): RouterService? {
        return getService<RouterService>("/RouterService/router")
    }

    fun getSdkHolderService(): SdkHolderService? {
        return getService<SdkHolderService>("/SdkHolderService/sdkholder")
    }

    /**
     * Because T is reified, T::class.java is read at each call site. That class, not the path,
     * decides which provider comes back, so getters of the same type get the same result.
     */
    inline fun <reified T : Any> getService(path: String): T? {
        var provider: T? = null
        try {
            // loadFirst returns the first registered implementation. The safe cast turns any type
            // mismatch into null rather than a ClassCastException.
            provider = ServiceRegistry.loadFirst(T::class.java) as? T
        } catch (e:Exception){
            // Any exception thrown while loading is printed and then dropped, which leaves
            // provider as null.
            e.printStackTrace()
        }
        return provider;
    }

    fun getUniWebViewRouterService(): UniWebViewRouterService? {
        return getService<UniWebViewRouterService>("/UniWebViewRouterService/uniwebview")
    }

    fun getRalbeTo(): RalbeTo? {
        return getService<RalbeTo>("/RalbeTo/wolf")
    }
}
