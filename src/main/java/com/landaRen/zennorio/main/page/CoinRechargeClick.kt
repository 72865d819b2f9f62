/*
 * Handles a tap on the homepage cloud-coin button by starting payment through the first registered
 * PayService, tagged with the cloud-coin button source. If no PayService is registered, the safe
 * call makes the tap do nothing. The onStatus callback polls wallet and notification data and
 * re-pulls client and function-shield configuration.
 */
package com.landaren.zennorio.main.page

import app.build.BuildConfig
import app.event.RemindManager
import app.util4.AppUtils.applySchedulers
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.interfaces.pay.PayService
import com.landaren.zennorio.track.TrackPlayerRecharge
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import io.reactivex.Observable
import service.registry.ServiceRegistry
import java.util.concurrent.TimeUnit

class CoinRechargeClick(
    private val homePage: MainGameHomePage
) : Function0<Unit> {

    override fun invoke() {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect("68a6ac56", 0)) {
            runtimeDirector.invocationDispatch("68a6ac56", 0, this, *EmptyArgs.EMPTY)
            return Unit
        } else {
            // interval(0, 5s) emits at once, so take(3) fires requests at 0, 5 and 10 seconds and
            // take(1) fires a single immediate request. The config pulls below run right away and
            // do not wait for the polling.
            ServiceRegistry.loadFirst(PayService::class.java)?.pay(
                context = homePage.context,
                source = TrackPlayerRecharge.Source.HomepageCloudCoinButton,
                onStatus = {
                    //每5秒轮询一次
                    applySchedulers(Observable.interval(0L, 5L, TimeUnit.SECONDS)
                        .take(if (BuildConfig.isOversea) 3L else 1L)) //海外版轮询3次，否则1次
                        .subscribe {
                            RemindManager.requestWallet()
                            RemindManager.requestNotifications()
                        }

                    //重新拉取客户端配置
                    Box.pullClientConfig(homePage.context)
                    //重新拉取功能配置
                    CloudConfig.pullFunctionShieldConfig(homePage.context)
                }
            )
        }
    }

    companion object {
        /**
         * Hotfix hook slot. While it is null, invoke always runs its own body.
         */
        @JvmStatic
        var runtimeDirector: RuntimeDirector? = null
    }
}
