/*
 * Queue tracking event with the player's line position, totals, estimated wait and display
 * settings; the enqueue node value goes only to TrackGameNode.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

/**
 * A plain class, so there is no generated equals or copy; when entrance is omitted,
 * WalletDataCenter.fetchRound is read at that construction.
 */
@Keep
class TrackPlayerInLine(
    val line_num: Long,
    _enqueue_node: String,
    val transno: String,
    val nodeLag: Long,
    val nodeState: Int,
    val lineType: String,
    val totalLineNum: Long,
    val estimate_usetime: Float,
    val shake_setting: Int,
    val always_bright: Int,
    val default_node: Int,
    val queue_info_type: Int,
    val entrance: Int = WalletDataCenter.fetchRound
) : TrackGameNode(_enqueue_node)
