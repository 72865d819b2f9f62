package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

/**
 * Body of the black-page end event: how long the player waited in ms, and how the wait ended
 * (1 first frame, 2 timeout).
 */
@Keep
data class TrackBlackPageEnd(
    val transno: String,
    val gameBiz: String,
    val duration: Long,
    val result: Int,
) : CommonTrackBodyInfo(
    leftFreeTime = WalletDataCenter.freeTime,
    coin1 = WalletDataCenter.coinCount
)
