package com.landaren.zennorio.main.startup.nodes

import androidx.annotation.Keep
import com.landaren.zennorio.bean.DispatchMaintenanceInfo
import com.landaren.zennorio.bean.DispatchNetworkInfo

/** Answer of getNodesInfo: the nodes, or BAD_NETWORK / MAINTENANCE with what goes with it. */
@Keep
data class NodeInfoList(
    val resultCode: String = "",
    val nodes: List<NodeInfo>? = null,
    val badNetwork: DispatchNetworkInfo? = null,
    val maintenanceInfo: DispatchMaintenanceInfo? = null,
    /** Seconds the node list waits for a pick before the recommended node is taken. */
    val waitSeconds: Int = 0
)
