package com.landaren.zennorio.bean

import androidx.annotation.Keep

/** Answer of a dispatch: its result code and what goes with it. */
@Keep
data class DispatchResp(
    val result_code: String = "",
    val finish_result: DispatchFinishResult? = null,
    val queue_info: DispatchQueueInfo? = null,
    val maintenance_info: DispatchMaintenanceInfo? = null,
    val network_info: DispatchNetworkInfo? = null
)
