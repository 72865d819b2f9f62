package com.landaren.zennorio.track

import androidx.annotation.Keep

import app.h5log.WalletDataCenter

/**
 * desc: 下载包下载结束
 */
@Keep
data class TrackDownloadFinish(
    // 目标版本号
    val targetVersion: String,
    // apk信息
    val apk: String
) : CommonTrackBodyInfo(
    leftFreeTime = WalletDataCenter.freeTime,
    coin1 = WalletDataCenter.coinCount
)
