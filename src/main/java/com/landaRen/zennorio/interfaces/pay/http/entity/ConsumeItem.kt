package com.landaren.zennorio.interfaces.pay.http.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** One row of the coin or free-time record (times in epoch seconds). */
@Keep
data class ConsumeItem(
    @SerializedName("source_name")
    val sourceName: String = "",
    @SerializedName("op_type")
    val opType: String = "",
    val num: Long = 0L,
    @SerializedName("total_minutes")
    val totalMinutes: Long = 0L,
    val source: String = "",
    @SerializedName("create_date")
    val createDate: Long = 0L,
    val start: Long = 0L
)
