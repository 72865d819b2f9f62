package com.landaren.zennorio.bean

import androidx.annotation.Keep

/**
 * Whether the announcement button gets its red dot.
 */
@Keep
data class RedDotResp(
    val remind: Boolean = false
)
