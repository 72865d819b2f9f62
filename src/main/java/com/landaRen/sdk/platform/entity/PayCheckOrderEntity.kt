package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName

/** The state of an order: 1 paid, 2 cancelled, 3 failed, 4 timed out; anything else is pending. */
class PayCheckOrderEntity {
    @SerializedName("order_no") var orderNo: String = ""
    @SerializedName("status") var status: Int = 0

    val isSuccessful: Boolean get() = status == 1
    val isCancel: Boolean get() = status == 2
    val isFailed: Boolean get() = status == 3
    val isTimeOut: Boolean get() = status == 4

    override fun toString(): String = "PayCheckOrderEntity(orderNo=$orderNo, status=$status)"
}
