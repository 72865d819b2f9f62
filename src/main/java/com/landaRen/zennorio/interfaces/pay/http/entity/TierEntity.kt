/*
 * Gson-mapped price tiers. Every field is nullable with a null default, so a missing JSON key
 * gives null instead of an error, and readers must check each field.
 */
package com.landaren.zennorio.interfaces.pay.http.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** Answer of listPriceTier: the price of each tier (price in cents). */
@Keep
data class TierEntity(
    val tiers: List<Tier>? = null,
    @SerializedName("price_tier_version")
    val priceTierVersion: Int? = null
) {
    /**
     * A tier carries a list of TierPrice entries, each with its own country and currency, so one
     * tier can hold several prices.
     */
    @Keep
    data class Tier(
        @SerializedName("tier_id")
        val tierId: String? = null,
        @SerializedName("tier_price")
        val tierPrice: List<TierPrice>? = null
    )

    /**
     * price is a whole Long, so it cannot hold a fraction of the smallest unit.
     */
    @Keep
    data class TierPrice(
        val price: Long? = null,
        val symbol: String? = null,
        val country: String? = null,
        val currency: String? = null
    )
}
