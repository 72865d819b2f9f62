/*
 * Holds a maintenance window's start and end times, title and content.
 */
package com.landaren.gamecloud.playcenter.bean

import androidx.annotation.Keep

@Keep
data class DispatchMaintenanceInfo(
    val start_time: Long,
    val end_time: Long,
    val title: String,
    val content: String
)
