package com.landaren.zennorio.bean

import androidx.annotation.Keep

/**
 * Queue length reported by the pre-dispatch check; 0 means no queue.
 */
@Keep
data class PreDispatchVerifyQueueInfo(
    val queue_len: Long? = null
)
