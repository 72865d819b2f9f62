package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

/**
 * Body of the black-page start event: the play screen is up and waits for the first frame.
 */
@Keep
data class TrackBlackPageStart(
    val transno: String,
    val gameBiz: String,
) : CommonTrackBodyInfo(
    leftFreeTime = WalletDataCenter.freeTime,
    coin1 = WalletDataCenter.coinCount
)
