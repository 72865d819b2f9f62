package com.landaren.zennorio.track

import androidx.annotation.Keep

/**
 * Reported when the game asks the app to keep the session alive while the player does nothing in
 * a game stage; keepAliveTime is the granted time in seconds.
 */
@Keep
data class TrackPlayerNoGameActionStart(
    val dispatchTransNo: String,
    val stage: String,
    val keepAliveTime: Int,
) : TrackGameNodeWithProvider()
