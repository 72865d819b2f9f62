package com.landaren.zennorio.interfaces.pay.http.entity

import androidx.annotation.Keep

/** Answer of listPayPlat: the pay ways offered, each with an optional promotion event. */
@Keep
data class CheckPayWayEntity(
    val payWays: List<PayWay>? = null
) {
    @Keep
    data class PayWay(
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
