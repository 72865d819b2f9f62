/*
 * Holds one network node's id, lag and state for tracking.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep

@Keep
data class NodeTrackInfo(
    val nodeId: String,
    val nodeLag: Long,
    val nodeState: Int
)
