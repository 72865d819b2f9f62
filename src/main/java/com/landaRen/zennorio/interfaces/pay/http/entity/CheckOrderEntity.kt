package com.landaren.zennorio.interfaces.pay.http.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** Answer of checkOrder: the order is paid when its status is PAID. */
@Keep
data class CheckOrderEntity(
    @SerializedName("order_no")
    val orderNo: String = "",
    val status: String = ""
) {
    val isSuccessful: Boolean
        get() = status == "PAID"
}
