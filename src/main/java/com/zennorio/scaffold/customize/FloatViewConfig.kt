package com.zennorio.scaffold.customize

import androidx.annotation.Keep

/**
 * Customized look of the in-game floating button; the app reads only its background so far.
 */
@Keep
data class FloatViewConfig(
    val background: Background?
)
