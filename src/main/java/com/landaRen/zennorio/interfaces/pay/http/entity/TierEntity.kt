package com.landaren.zennorio.interfaces.pay.http.entity

import androidx.annotation.Keep

/** Answer of listPriceTier: the price of each tier (price in cents). */
@Keep
data class TierEntity(
    val tiers: List<Tier>? = null
) {
    @Keep
    data class Tier(
        val tierId: String? = null,
        val tierPrice: List<TierPrice>? = null
    )

    @Keep
    data class TierPrice(
        val price: Long? = null,
        val symbol: String? = null,
        val country: String? = null,
        val currency: String? = null
    )
}
