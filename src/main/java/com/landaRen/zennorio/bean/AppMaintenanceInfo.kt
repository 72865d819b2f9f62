/*
 * Holds a maintenance notice's text and its start and end times.
 */
package com.landaren.zennorio.bean

data class AppMaintenanceInfo(
    val content: String,
    val title: String,
    val start_time: Long = 0L,
    val end_time: Long = 0L
)
