/*
 * Tracking body holding raw abtest entries, plus WalletDataCenter free time and coin count read at
 * construction.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

@Keep
data class TrackPlayerGameSetting(
    val abtest_info_raw: List<Map<String, Any>>
) : CommonTrackBodyInfo(
    WalletDataCenter.freeTime,
    WalletDataCenter.coinCount
)
