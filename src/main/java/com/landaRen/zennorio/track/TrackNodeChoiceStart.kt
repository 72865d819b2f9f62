/*
 * Data record for a node-choice tracking event, holding the offered nodes and the recommended
 * node's details; the base part snapshots WalletDataCenter.freeTime and coinCount when each
 * instance is constructed.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

@Keep
data class TrackNodeChoiceStart(
    val gameBiz: String,
    val transno: String,
    val nodeList: List<NodeTrackInfo>,
    val recoNodeId: String,
    val recoNodeLag: Long,
    val recoNodeState: Int,
    val recoVendorId: Long,
    val recoLinenum: Int,
    val autoRecommend: Int,
    val speed: Double,
) : CommonTrackBodyInfo(
    WalletDataCenter.freeTime,
    WalletDataCenter.coinCount
)
