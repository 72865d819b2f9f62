package com.landaRen.sdk.platform.entity

import java.io.Serializable

/** What the game asks to be paid: amount in cents, product and its order and notify URL. */
class GamePayEntity(
    val amount: Int,
    val productName: String,
    val productId: String?,
    val productDesc: String?,
    val orderId: String?,
    val notifyUrl: String?,
    val expend: String?
) : Serializable {
    /** The amount in yuan with two decimals, e.g. 648 -> "6.48". */
    val amountStr: String
        get() = String.format(java.util.Locale.US, "%.2f", amount / 100.0)
}
