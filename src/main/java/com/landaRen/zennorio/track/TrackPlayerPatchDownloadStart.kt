package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

/**
 * desc: 云游戏SDK补丁：patch download starts
 */
@Keep
data class TrackPlayerPatchDownloadStart(
    // 时间戳（毫秒）
    val action_date: String,
    // 补丁版本
    val target_version: String
) : CommonTrackBodyInfo(
    leftFreeTime = WalletDataCenter.freeTime,
    coin1 = WalletDataCenter.coinCount
)
