package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

/**
 * desc: 获取大区信息（分区列表拉取结束）
 */
@Keep
data class TrackPlayerAreaInit(
    // 流水id
    val trace_id: String,
    // 节点标识
    val stage_id: String,
    // 1 分区已确定，0 未确定（列表为空或请求失败）
    val is_final: Int
) : CommonTrackBodyInfo(
    leftFreeTime = WalletDataCenter.freeTime,
    coin1 = WalletDataCenter.coinCount
)
