/*
 * Open base for node events: nodeId is required, and vendorId and gameBiz fall back to defaults
 * evaluated on each constructor call.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

@Keep
open class TrackGameNode(
    val nodeId: String,
    val vendorId: String = WalletDataCenter.platformType,
    val gameBiz: String = "hk4e_cn"
) : CommonTrackBodyInfo(WalletDataCenter.freeTime, WalletDataCenter.coinCount)
