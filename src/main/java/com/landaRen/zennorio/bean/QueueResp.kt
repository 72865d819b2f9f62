package com.landaren.zennorio.bean

import androidx.annotation.Keep

/** State of a queue ticket (getDispatchTicketInfo). */
@Keep
data class QueueResp(
    val ticket_status: String = "",
    val queue_info: DispatchQueueInfo? = null,
    val finish_result: DispatchFinishResult? = null,
    val maintenance_info: DispatchMaintenanceInfo? = null
)
