package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

/**
 * desc: 分区选择结束（用户在分区弹窗中确认）
 */
@Keep
data class TrackPlayerRegionChoiceEnd(
    // 流水id
    val trace_id: String,
    // 节点标识
    val stage_id: String,
    // 选择前的分区
    val old_region: String,
    // 选择后的分区
    val new_region: String
) : CommonTrackBodyInfo(
    leftFreeTime = WalletDataCenter.freeTime,
    coin1 = WalletDataCenter.coinCount
)
