package com.landaren.zennorio.interfaces.remind

import androidx.annotation.Keep

/**
 * Feedback red-dot entries; the user centre shows its dot when any entry is on display.
 */
@Keep
data class RedDotResponse(
    val infos: List<Info>? = null
) {
    @Keep
    data class Info(
        val display: Boolean = false
    )
}
