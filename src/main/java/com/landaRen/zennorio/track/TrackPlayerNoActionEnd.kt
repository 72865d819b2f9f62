package com.landaren.zennorio.track

import androidx.annotation.Keep

/**
 * Reported when an idle stretch ends; totalTime is its length in seconds, whether_pull_up tells
 * how it ended.
 */
@Keep
data class TrackPlayerNoActionEnd(
    val dispatchTransNo: String,
    val totalTime: Long,
    val closeGameTime: Int,
    val whether_pull_up: Int,
) : TrackGameNodeWithProvider()
