package com.landaren.zennorio.track

import androidx.annotation.Keep

import app.h5log.WalletDataCenter

/**
 * desc: 开始计费弹框
 */
@Keep
data class TrackCostNoticeStart(
    // 交易号
    val transno: String,
    // 游戏id
    val gameBiz: String

) : CommonTrackBodyInfo(
    leftFreeTime = WalletDataCenter.freeTime,
    coin1 = WalletDataCenter.coinCount
) {

}
