/*
 * Handles a tap on one of the home page's play-card views. Unless payment is intercepted, it asks
 * the located PayService to recharge with card level 0, tagging the recharge source by which view
 * was tapped. CardRechargeCallback is handed to the pay service. When it is invoked, it starts the
 * TickConsumer chain and refreshes Box and CloudConfig for the page's context. Both classes hold a
 * static RuntimeDirector that, when set and redirecting, takes over the whole method.
 */
package com.landaren.zennorio.main.page

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.landaRen.cloudgames.ys.R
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
 * 购买畅玩卡点击事件
 */
class BuyCardClickAction(private val view: View, private val page: MainGameHomePage) :
    () -> Unit {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("51e1016e", 0)) {
            runtimeDirector.invocationDispatch("51e1016e", 0, this, EmptyArgs.EMPTY)
            return
        }
        // An intercepted payment ends the click here, before any pay service lookup or source
        // choice.
        if (CloudConfig.shouldInterceptPay(page.context)) {
            return
        }
        val payService = ServiceLocator.get(PayService::class.java)
        // A missing PayService makes the safe call a no-op, so the click then does nothing. The
        // when takes the first branch whose view equals the tapped one. Tapping
        // tvPlayCardPrivilegeDes gives HomepagePlayCardText, while btnBuyCard and any unmatched
        // view both give HomepagePlayCardButton.
        payService?.recharge(page.context, callback = CardRechargeCallback(page), cardLevel = 0, source = when (view) {
            page.findViewById<TextView>(R.id.tvCardStatus),
            page.findViewById<TextView>(R.id.tvPlayCardPrivilegeDes) -> TrackPlayerRecharge.Source.HomepagePlayCardText
            page.findViewById<ImageView>(R.id.mMyAvatar) -> TrackPlayerRecharge.Source.HomepagePlayCardLabel
            page.findViewById<TextView>(R.id.btnBuyCard) -> TrackPlayerRecharge.Source.HomepagePlayCardButton
            else -> TrackPlayerRecharge.Source.HomepagePlayCardButton
        })
    }

    class CardRechargeCallback(private val page: MainGameHomePage) : (Int) -> Unit {
        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }

        /**
         * The result is only forwarded on redirect. The local body runs the same steps whatever
         * its value, with Z5 getting 3 on oversea builds and 1 otherwise.
         */
        override fun invoke(result: Int) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("5da6627b", 0)) {
                runtimeDirector.invocationDispatch("5da6627b", 0, this, result)
                return
            }
            // 充值后每 5 秒轮询刷新
            z_2.d3(0L, 5L, TimeUnit.SECONDS)
                .Z5(if (BuildConfig.isOversea) 3L else 1L)
                .io()
                .D5(TickConsumer)
            // These refreshes run directly after the chain is set up, in the same call.
            Box.refresh(page.context)
            CloudConfig.update(page.context)
        }
    }

}
