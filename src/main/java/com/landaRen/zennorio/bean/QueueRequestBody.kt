/*
 * Request pairing a biz_key with a queue ticket, both of them required.
 */
package com.landaren.zennorio.bean

import androidx.annotation.Keep

@Keep
data class QueueRequestBody(
    val biz_key: String,
    val ticket: String
)
