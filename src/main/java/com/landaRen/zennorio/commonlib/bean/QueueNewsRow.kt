package com.landaren.zennorio.commonlib.bean

import androidx.annotation.Keep

/**
 * One row of the queue news list: a promotion whose banner image the wallet panel shows.
 */
@Keep
class QueueNewsRow {
    val bannerImageUrl: String? = null
}
