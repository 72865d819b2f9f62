package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

/**
 * Body of a click in the in-game settings: where the menu was opened from and which item was hit.
 */
@Keep
data class TrackPlayerSettingClick(
    val source: Int,
    val op: Int,
) : CommonTrackBodyInfo(
    leftFreeTime = WalletDataCenter.freeTime,
    coin1 = WalletDataCenter.coinCount
)
