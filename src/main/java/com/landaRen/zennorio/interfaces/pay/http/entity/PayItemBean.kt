package com.landaren.zennorio.interfaces.pay.http.entity

import androidx.annotation.Keep

/**
 * One priced entry of the pay dialog, built from a GoodItem and its tier price.
 */
@Keep
data class PayItemBean(
    var payPrice: Float = 0f,
    var originalPrice: Float = 0f,
    var priceSymbol: String = "",
    var priceCountry: String = "",
    var priceCurrency: String = "",
    var goodType: String = GoodItemType.ITEM_TYPE_UNKNOWN.name,
    var purchaseLimitNum: Int = 0,
    var limitedTimeDiscount: String? = null,
    var unit: Long = 0L,
    var bottomNotice: String = "",
    var exchange: Int = 0,
    var productData: CreateOrderItemBean? = null,
    var isSelected: Boolean = false,
    // Bonus coins given on top of unit
    var sendMybCount: Long = 0L
) {
    val isPlayCard: Boolean
        get() = goodType == GoodItemType.ITEM_TYPE_PLAY_CARD.name
}
