package com.landaren.zennorio.track

import androidx.annotation.Keep

/**
 * Reported when the player leaves after the idle limit closed the game.
 */
@Keep
data class TrackPlayerNoActionOutKnockWindow(
    val dispatchTransNo: String,
    val totalTime: Long,
    val closeGameTime: Int,
) : TrackGameNodeWithProvider()
