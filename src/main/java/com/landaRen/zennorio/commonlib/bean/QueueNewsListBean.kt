package com.landaren.zennorio.commonlib.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Answer of getQueueNewsList: the news rows, and the store page when STORE_PAGE was asked for.
 */
@Keep
class QueueNewsListBean {
    val rows: List<QueueNewsRow>? = null

    @SerializedName("store_page")
    val storePage: StorePage? = null
}
