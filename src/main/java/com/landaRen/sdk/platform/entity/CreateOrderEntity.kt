package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName

/** An order the pay server created: its number and the order string the pay SDK takes. */
class CreateOrderEntity {
    @SerializedName("order_no") var orderNo: String = ""
    @SerializedName("encode_order") var encodeOrder: String = ""
    @SerializedName("notice_amount") var noticeAmount: String? = null
    @SerializedName("show_checkbox") var showCheckBox: Boolean = false
    @SerializedName("amount") var amount: Int = 0
    @SerializedName("foreign_serial") var foreignSerial: String? = null

    override fun toString(): String = "CreateOrderEntity(orderNo=$orderNo, amount=$amount)"
}
