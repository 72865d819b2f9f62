package com.landaren.zennorio.interfaces.pay.http.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * A good as the goods list returns it; its price comes from the tier named by tier.
 */
@Keep
data class GoodItem(
    @SerializedName("item_id")
    val itemId: String = "",
    val name: String = "",
    val type: String = GoodItemType.ITEM_TYPE_UNKNOWN.name,
    val tier: String = "",
    @SerializedName("original_tier")
    val originalTier: String? = null,
    val amount: Long = 0L,
    @SerializedName("purchase_limit_num")
    val purchaseLimitNum: Int = 0,
    @SerializedName("limited_time_discount")
    val limitedTimeDiscount: String? = null
)
