package com.landaren.zennorio.interfaces.remind

import androidx.annotation.Keep

/**
 * Body of the feedback red-dot query: which game and app ask, for which user, and how many
 * entries at most.
 */
@Keep
data class RedDotRequest(
    val game_biz: String,
    val app_biz: String,
    val uid: String,
    val size: Int
)
