package com.landaren.zennorio.commonlib.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Body of getQueueNewsList: the QueueNewsType ordinals whose news the caller wants. With no types
 * the queue news are asked for.
 */
@Keep
data class QueueNewsReqBody(
    @SerializedName("news_type")
    val newsType: List<Int> = listOf(QueueNewsType.QUEUE.ordinal)
)
