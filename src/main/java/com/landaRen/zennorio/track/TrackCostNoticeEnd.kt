package com.landaren.zennorio.track

import androidx.annotation.Keep

import app.h5log.WalletDataCenter

/**
 * desc: 结束计费弹框
 */
@Keep
data class TrackCostNoticeEnd(
    // 交易号
    val transno: String,
    // 游戏id
    val gameBiz: String,
    // 点击不同button后的结果
    val result: Int,
    // 弹窗是否带有checkbox
    val checkBox: Boolean

) : CommonTrackBodyInfo(
    leftFreeTime = WalletDataCenter.freeTime,
    coin1 = WalletDataCenter.coinCount
) {

}
