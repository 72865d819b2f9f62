package com.landaren.zennorio.track

import androidx.annotation.Keep

/**
 * Reported when the server starts counting the player's idle time; closeGameTime is the idle
 * limit in seconds, no_action_sec the seconds already idle.
 */
@Keep
data class TrackPlayerNoActionStart(
    val dispatchTransNo: String,
    val closeGameTime: Int,
    val no_action_sec: Int,
) : TrackGameNodeWithProvider()
