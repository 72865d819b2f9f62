/*
 * Immutable holder for one payment request with all fields nullable; IPayExecutor's PayBean
 * overload forwards every field except data.
 */
package com.torvinor.module.pay.platform.api

data class PayBean constructor(
    val amount: Int?,
    val gameProductId: String?,
    val currency: String?,
    val productName: String?,
    val productDesc: String?,
    val expend: String?,
    val notifyUrl: String?,
    val priceTier: String?,
    val goodsPlat: String?,
    val bizMeta: String?,
    val data: String?
) {
}
