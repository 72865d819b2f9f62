package com.landaren.zennorio.track

import androidx.annotation.Keep

/**
 * Reported when a picture from the game is saved to the album; op is 1 on success, 2 on failure.
 */
@Keep
data class TrackPictureSaveEnd(
    val op: Int,
    val saveTime: Long,
    val pictureName: String,
    val pictureSize: Long,
) : TrackGameNodeWithProvider()
