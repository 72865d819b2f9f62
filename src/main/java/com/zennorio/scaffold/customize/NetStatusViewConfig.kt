package com.zennorio.scaffold.customize

import androidx.annotation.Keep

/**
 * Customized look of the network status view; the app reads only its background so far.
 */
@Keep
data class NetStatusViewConfig(
    val background: Background?
)
