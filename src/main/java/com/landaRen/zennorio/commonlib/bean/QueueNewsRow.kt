package com.landaren.zennorio.commonlib.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * One row of the queue news list: a promotion whose banner image the wallet panel shows.
 */
@Keep
class QueueNewsRow {
    val bannerImageUrl: String? = null

    // for pay: the pay dialog lists rows of its tab's QueueNewsType and opens jumpUrl on a tap
    val news_type: String? = null
    @SerializedName("jump_type")
    val jumpType: String? = null
    @SerializedName("jump_url")
    val jumpUrl: String? = null
}
