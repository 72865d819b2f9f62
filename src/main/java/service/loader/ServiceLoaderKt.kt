/*
 * This is a generic entry point that maps a requested service type to the matching ServiceLoader
 * getter. The reified class of T is compared for equality against a fixed set of interface
 * classes. Only an exact match on one of those interfaces is dispatched; a subtype or any other
 * ServiceProvider falls through to null.
 */
package service.loader

import com.landaren.zennorio.commonlib.arouter.ServiceProvider
import com.landaren.zennorio.commonlib.web.UniWebViewRouterService
import com.landaren.zennorio.interfaces.ComboCompact
import com.landaren.zennorio.interfaces.IPatchService
import com.landaren.zennorio.interfaces.pay.PayService
import com.landaren.zennorio.interfaces.player.IPlayerService
import com.landaren.zennorio.interfaces.router.RouterService
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.landaren.zennorio.interfaces.wolf.RalbeTo
import com.landaren.zennorio.interfaces.sdkholder.ITorviNorHolder

/**
 * For example, findService<PayService>() matches the PayService branch and returns
 * getPayService(). The trailing cast back to T only keeps the return type generic.
 */
inline fun <reified T : ServiceProvider> findService(): T? {
    return when(T::class.java){
        PayService::class.java->{
            ServiceLoader.getPayService() as? T
        }
        ComboCompact::class.java->{
            ServiceLoader.getComboCompact() as? T
        }
        IPatchService::class.java->{
            ServiceLoader.getPatchService() as? T
        }
        RalbeTo::class.java->{
            ServiceLoader.getRalbeTo() as? T
        }
        IPlayerService::class.java->{
            ServiceLoader.getPlayerService() as? T
        }
        RouterService::class.java->{
            ServiceLoader.getRouterService() as? T
        }
        SdkHolderService::class.java->{
            ServiceLoader.getSdkHolderService() as? T
        }
        UniWebViewRouterService::class.java->{
            ServiceLoader.getUniWebViewRouterService() as? T
        }
        ITorviNorHolder::class.java->{
            ServiceLoader.getTorviNorHolder() as? T
        }
        else->{
            null
        }
    }
}
