/*
 * Defines a payment service: pay reports outcomes, touch events and status codes through callbacks
 * that default to doing nothing, and getWalletInfo returns wallet data as an Observable.
 * fetchStorePage and payDebugCreateOrder default to empty bodies, so implementers may leave them
 * out.
 */
package com.landaren.zennorio.interfaces.pay

import android.content.Context
import android.view.MotionEvent

import androidx.annotation.Keep

import com.landaren.zennorio.commonlib.arouter.ServiceProvider
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.commonlib.http.entity.WalletInfo
import com.landaren.zennorio.track.TrackPlayerRecharge

import io.reactivex.Observable

@Keep
interface PayService : ServiceProvider {

    companion object {
        const val PATH = "/PayService/pay"
        const val TAB_CONVENTIONAL_GOODS = 0
        const val TAB_ACTIVE_GOODS = 1

        /**
         * Mutable and shared by every caller, unlike the constants around it; it starts on the
         * conventional goods tab.
         */
        var tabIndex = TAB_CONVENTIONAL_GOODS

        const val STATUS_DISMISS_DEFAULT = 0
        const val STATUS_DISMISS_PASS = 1
        const val STATUS_DISMISS_COIN = 2
    }

    /**
     * 获取 StorePage
     */
    fun fetchStorePage() {}

    /**
     * 支付
     */
    fun pay(
        context: Context,
        onResult: (PayResult) -> Unit = {},
        onMotion: (MotionEvent) -> Unit = {},
        onStatus: (Int) -> Unit = {},
        source: TrackPlayerRecharge.Source
    )

    /**
     * 测试支付
     */
    fun payDebugCreateOrder(context: Context) {}

    fun getWalletInfo(currency: Int = 0, viewCount: Int = 0): Observable<BaseEntity<WalletInfo>>
}
