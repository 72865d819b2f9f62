package com.landaren.zennorio.interfaces.pay.http.entity

import androidx.annotation.Keep

/** Answer of checkOrder: the order is paid when its status is PAID. */
@Keep
data class CheckOrderEntity(
    val orderNo: String = "",
    val status: String = ""
) {
    val isSuccessful: Boolean
        get() = status == "PAID"
}
