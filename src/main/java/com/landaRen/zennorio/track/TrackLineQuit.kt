/*
 * Tracking record for quitting a line, carrying per-node lag and state plus line metadata, with
 * _enqueue_node passed to the base class instead of being stored.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter
import com.landaren.hotfix.runtime.patch.RuntimeDirector

@Keep
class TrackLineQuit constructor(
    val op: Int,
    val useTime: Long,
    val line_num: Long,
    _enqueue_node: String,
    val transno: String,
    //链路上节点的时延
    val nodeLag: Long,
    //节点的状态
    val nodeState: Int,
    val lineType: String,
    val entrance: Int = WalletDataCenter.fetchRound

) : TrackGameNode(_enqueue_node) {
    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }
}
