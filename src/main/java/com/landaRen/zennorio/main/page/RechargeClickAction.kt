/*
 * Handles the home page's cloud-coin recharge tap. It asks the located PayService to recharge with
 * card level 1 and the HomepageCloudCoinButton source. CoinRechargeCallback then runs the same
 * TickConsumer chain and the same Box and CloudConfig refresh that follow a card purchase.
 */
package com.landaren.zennorio.main.page

import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.interfaces.pay.PayService
import com.landaren.zennorio.track.TrackPlayerRecharge
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import app.build.BuildConfig
import q6.io
import com.landaren.hotfix.runtime.patch.EmptyArgs
import z4.ServiceLocator
import ze.z_2
import java.util.concurrent.TimeUnit

/**
 * 充值功能的点击事件
 */
class RechargeClickAction(private val page: MainGameHomePage) : () -> Unit {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("68a6ac56", 0)) {
            runtimeDirector.invocationDispatch("68a6ac56", 0, this, EmptyArgs.EMPTY)
            return
        }
        val payService = ServiceLocator.get(PayService::class.java)
        // When ServiceLocator has no PayService, the safe call skips the recharge and the callback
        // is never constructed.
        payService?.recharge(page.context, callback = CoinRechargeCallback(page), cardLevel = 1, source = TrackPlayerRecharge.Source.HomepageCloudCoinButton)
    }

    class CoinRechargeCallback(private val page: MainGameHomePage) : (Int) -> Unit {
        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }

        /**
         * The result code is not inspected; any value triggers the chain, with Z5 given 3 on
         * oversea builds and 1 otherwise, followed by the Box and CloudConfig refresh.
         */
        override fun invoke(result: Int) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-26530c9d", 0)) {
                runtimeDirector.invocationDispatch("-26530c9d", 0, this, result)
                return
            }
            // 充值后每 5 秒轮询刷新
            z_2.d3(0L, 5L, TimeUnit.SECONDS)
                .Z5(if (BuildConfig.isOversea) 3L else 1L)
                .io()
                .D5(TickConsumer)
            Box.refresh(page.context)
            CloudConfig.update(page.context)
        }
    }
}
