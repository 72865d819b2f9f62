package com.zennorio.scaffold.customize

import androidx.annotation.Keep

/**
 * Customized look of the network status view; no part of it is read yet.
 */
@Keep
class NetStatusViewConfig
