package com.landaren.zennorio.track

import androidx.annotation.Keep

/**
 * Reported when the first-use gamepad guide is shown in a session.
 */
@Keep
data class TrackGamePadTips(
    val dispatchTransNo: String,
) : TrackGameNodeWithProvider()
