package com.zennorio.scaffold.customize

import androidx.annotation.Keep

/**
 * Customized look of the queue news row; the app reads only its background so far.
 */
@Keep
data class QueueNews(
    val background: Background?
)
