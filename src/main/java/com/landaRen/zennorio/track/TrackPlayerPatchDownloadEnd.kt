package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

/**
 * desc: 云游戏SDK补丁：patch download ends
 */
@Keep
data class TrackPlayerPatchDownloadEnd(
    // 时间戳（毫秒）
    val action_date: String,
    // 1 下载成功，2 下载失败
    val download_status: Int,
    // 补丁版本
    val target_version: String
) : CommonTrackBodyInfo(
    leftFreeTime = WalletDataCenter.freeTime,
    coin1 = WalletDataCenter.coinCount
)
