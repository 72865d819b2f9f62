package com.landaren.zennorio.track

import androidx.annotation.Keep

import app.h5log.WalletDataCenter

/**
 * desc: 下载包下载失败
 */
@Keep
data class TrackDownloadFailed(
    // 游戏id
    val gameBiz: String = "hk4e_cn",
    // 更新类型
    val updateType: Int,
    // 更新目标版本号
    val targetVersion: String,
    /**
     * 失败原因
     */
    val reason: Int
) : CommonTrackBodyInfo(
    leftFreeTime = WalletDataCenter.freeTime,
    coin1 = WalletDataCenter.coinCount
) {

}
