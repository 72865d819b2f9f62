package com.landaren.zennorio.interfaces.pay.http.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** Answer of createOrder: the order and what the pay SDK is handed; a notice is shown first when noticeAmount > 0. */
@Keep
data class CreateOrderEntity(
    @SerializedName("order_no")
    val orderNo: String = "",
    @SerializedName("encode_order")
    val encodeOrder: String? = null,
    @SerializedName("notice_amount")
    val noticeAmount: Int = 0,
    @SerializedName("display_dont_show_again")
    val displayDontShowAgain: Boolean = false
)
