package com.landaren.zennorio.track

import androidx.annotation.Keep

/**
 * Body of PLAYER_ACCELERATE_QUEUE_CONFIRM: the launch's transno and which confirm it was (1 the
 * pay path, 2 the plain confirm).
 */
@Keep
class TrackPlayerAccelerateQueueConfirm(
    val transno: String,
    val type: Int,
) : CommonTrackBodyInfo()
