/*
 * Holds a network-notice start event's transaction number, game business and source; unlike the
 * end event, it has no result field.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter
import com.landaren.hotfix.runtime.patch.RuntimeDirector

@Keep
data class TrackNetworkNoticeStart(
    val transno: String,
    val gameBiz: String,
    val source: Int,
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
