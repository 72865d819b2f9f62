package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

/**
 * Body of the vibration guide's close event: the closing action and how long the guide showed, in
 * ms.
 */
@Keep
data class RichTapAlertClose(
    val op: Int,
    val duration: Long,
) : CommonTrackBodyInfo(
    leftFreeTime = WalletDataCenter.freeTime,
    coin1 = WalletDataCenter.coinCount
)
