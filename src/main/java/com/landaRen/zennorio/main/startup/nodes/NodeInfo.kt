package com.landaren.zennorio.main.startup.nodes

import androidx.annotation.Keep

/** A game node the user may pick: its load (queue) and measured network value. */
@Keep
data class NodeInfo(
    val nodeId: String = "",
    val nodeName: String = "",
    val nodeAliasI18n: String? = null,
    val netValue: Long = 0L,
    val queueState: Int = 1,
    val queueValue: Int = 0,
    val vendorId: Int = 1,
    val recommend: Boolean = false
) {
    /** The row the user has picked in the node list; not sent by the server. */
    @Transient
    var selected: Boolean = false
}
