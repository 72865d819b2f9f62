package com.landaren.zennorio.track

import androidx.annotation.Keep

/**
 * Body of PLAYER_QUEUE_ACTION, sent while a queued player waits; _enqueue_node, _vendorId and
 * _gameBiz feed TrackGameNode.
 */
@Keep
class TrackPlayerQueueAction(
    val transno: String,
    _gameBiz: String,
    _vendorId: String,
    _enqueue_node: String,
    val nodeLag: Long,
    val nodeState: Int,
    val lineType: String,
    val line_num: Long,
    val useTime: Long,
    val totalLineNum: Long,
    val estimate_usetime: Float,
    val op: Int
) : TrackGameNode(_enqueue_node, _vendorId, _gameBiz)
