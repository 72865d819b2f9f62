package com.landaren.zennorio.interfaces.pay.http.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** Answer of listPayPlat: the pay ways offered, each with an optional promotion event. */
@Keep
data class CheckPayWayEntity(
    @SerializedName("pay_ways")
    val payWays: List<PayWay>? = null
) {
    @Keep
    data class PayWay(
        @SerializedName("pay_way")
        val payWay: Int = 0,
        val event: Event? = null
    )

    @Keep
    data class Event(
        val key: String? = null,
        val content: String? = null,
        val checked: Boolean = false
    )
}
