package com.zennorio.scaffold.customize

import androidx.annotation.Keep

/**
 * Customized look of the hint bubbles; the app reads only its background so far.
 */
@Keep
data class HintBubble(
    val background: Background?
)
