package com.zennorio.scaffold.customize

import androidx.annotation.Keep

/**
 * Look of the floating tip bubbles (the queue tip): their background.
 */
@Keep
data class TipConfig(
    val background: Background?
)
