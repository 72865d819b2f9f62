/*
 * Data record of a finished picture download with its time, name and size; the
 * TrackGameNodeWithProvider base is called with no arguments.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep

@Keep
data class TrackPictureDownloadEnd(
    val op: Int,
    val downloadTime: Long,
    val pictureName: String,
    val pictureSize: Long,
) : TrackGameNodeWithProvider()
