/*
 * Holds the transaction number, game business, source and result codes of a network-notice end
 * event, plus wallet free time and coin count.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * The superclass arguments read WalletDataCenter when each instance is constructed, so an event
 * keeps the free time and coin count current at that moment.
 */
@Keep
data class TrackNetworkNoticeEnd(
    val transno: String,
    val gameBiz: String,
    val source: Int,
    val result: Int,
) : CommonTrackBodyInfo(
    leftFreeTime = WalletDataCenter.freeTime,
    coin1 = WalletDataCenter.coinCount
) {
    companion object {
        // Assigned by the hotfix runtime to redirect method calls.
        @JvmField
        var m__m: RuntimeDirector? = null

    }
}
