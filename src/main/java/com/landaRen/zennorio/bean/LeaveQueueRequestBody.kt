/*
 * Request naming a biz_key and a ticket, with leaveReason defaulting to empty.
 */
package com.landaren.zennorio.bean

import androidx.annotation.Keep

@Keep
data class LeaveQueueRequestBody(
    val biz_key: String,
    val ticket: String,
    val leaveReason: String = ""
)
