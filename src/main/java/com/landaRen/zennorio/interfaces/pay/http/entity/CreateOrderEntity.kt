package com.landaren.zennorio.interfaces.pay.http.entity

import androidx.annotation.Keep

/** Answer of createOrder: the order and what the pay SDK is handed; a notice is shown first when noticeAmount > 0. */
@Keep
data class CreateOrderEntity(
    val orderNo: String = "",
    val encodeOrder: String? = null,
    val noticeAmount: Int = 0,
    val displayDontShowAgain: Boolean = false
)
