/*
 * Holds a pre-dispatch check reply, in which the queue, priority-queue and maintenance parts each
 * default to null when absent.
 */
package com.landaren.zennorio.bean

import androidx.annotation.Keep
import com.landaren.gamecloud.playcenter.bean.DispatchMaintenanceInfo

@Keep
data class PreDispatchVerifyResp(
    val queue_info: PreDispatchVerifyQueueInfo? = null,
    val prior_queue_info: PreDispatchVerifyQueueInfo? = null,
    val maintenance_info: DispatchMaintenanceInfo? = null
)
