package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

@Keep
data class TrackNodeChoiceEnd(
    // 主体
    val gameBiz: String, // 游戏标识
    val transno: String, // 流水id
    val op: Int,
    // 选择节点
    val chooseNodeId: String, // 选择节点标识ID
    val chooseNodeLag: Long, // 选择节点对应网络连接的延时
    val chooseNodeState: Int, // 选择节点对应网络连接的状态
    val chooseVendorId: Long, // 选择节点运营商ID
    val chooseLinenum: Int, // 选择节点线路顺序
    // 推荐节点
    val recoNodeId: String, // 推荐节点标识ID
    val recoNodeLag: Long, // 推荐节点对应网络连接的延时
    val recoNodeState: Int, // 推荐节点对应网络连接的状态
    val recoVendorId: Long, // 推荐节点运营商ID
    val recoLinenum: Int, // 推荐节点线路顺序
) : CommonTrackBodyInfo(
    leftFreeTime = WalletDataCenter.freeTime,
    coin1 = WalletDataCenter.coinCount,
)
