/*
 * Start event for the float view page, the end event's shape without a result, with wallet values
 * read at construction.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

/**
 * vendorId falls back to WalletDataCenter.platformType when omitted.
 */
@Keep
data class TrackPlayerInLineFloatViewPageStart(
    val transno: String,
    val gameBiz: String,
    val vendorId: String = WalletDataCenter.platformType
) : CommonTrackBodyInfo(
    WalletDataCenter.freeTime,
    WalletDataCenter.coinCount
)
