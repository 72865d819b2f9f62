package com.landaren.zennorio.track

import androidx.annotation.Keep

/**
 * Reported when the first part of a picture the game sends arrives.
 */
@Keep
data class TrackPictureDownloadStart(
    val pictureName: String,
) : TrackGameNodeWithProvider()
