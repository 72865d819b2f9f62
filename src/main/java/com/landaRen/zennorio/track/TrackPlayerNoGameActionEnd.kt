package com.landaren.zennorio.track

import androidx.annotation.Keep

/**
 * Reported when the game ends its keep-alive stage; totalTime is how long, in seconds, the stage
 * kept the session alive.
 */
@Keep
data class TrackPlayerNoGameActionEnd(
    val dispatchTransNo: String,
    val stage: String,
    val keepAliveTime: Int,
    val totalTime: Long,
) : TrackGameNodeWithProvider()
