/*
 * End event for the float view page, carrying transno, gameBiz, vendorId and a result code, with
 * wallet free time and coin count read at construction.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

/**
 * Because result has no default and follows vendorId, callers keep the platformType default only
 * by passing result by name.
 */
@Keep
data class TrackPlayerInLineFloatViewPageEnd(
    val transno: String,
    val gameBiz: String,
    val vendorId: String = WalletDataCenter.platformType,
    val result: Int
) : CommonTrackBodyInfo(
    WalletDataCenter.freeTime,
    WalletDataCenter.coinCount
)
