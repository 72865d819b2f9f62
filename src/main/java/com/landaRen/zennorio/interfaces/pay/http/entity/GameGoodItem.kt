/*
 * Holds one game item as mapped from JSON, with item_id read into itemId and other keys matching
 * property names. Identity and status fields are fixed, while the four price fields and the
 * optional CreateOrderItemBean stay mutable after construction.
 */
package com.landaren.zennorio.interfaces.pay.http.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keeps the class and its fields from removal or renaming by code shrinking, since Gson fills them
 * by reflection.
 */
@Keep
data class GameGoodItem(
    @SerializedName("item_id")
    val itemId: String,
    val name: String,
    val type: String,
    val tier: String,
    val sequence: String,
    val status: String,
    var payPrice:Float?,
    var priceSymbol: String?,
    var priceCurrency: String?,
    var priceCountry:String?,
    var productData: CreateOrderItemBean? = null,
) {

    /**
     * Two items are equal only when all eleven properties match, checked in declaration order and
     * stopping at the first difference; two nulls count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GameGoodItem) return false

        if (itemId != other.itemId) return false
        if (name != other.name) return false
        if (type != other.type) return false
        if (tier != other.tier) return false
        if (sequence != other.sequence) return false
        if (status != other.status) return false
        if (payPrice != other.payPrice) return false
        if (priceSymbol != other.priceSymbol) return false
        if (priceCurrency != other.priceCurrency) return false
        if (priceCountry != other.priceCountry) return false
        if (productData != other.productData) return false

        return true
    }

    /**
     * Folds each property in with the multiply-by-31 step, null adding 0, so equal items hash
     * alike; changing a var property alters the hash of an item already stored in a hash-based set
     * or map.
     */
    override fun hashCode(): Int {
        var result = itemId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + tier.hashCode()
        result = 31 * result + sequence.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + (payPrice?.hashCode() ?: 0)
        result = 31 * result + (priceSymbol?.hashCode() ?: 0)
        result = 31 * result + (priceCurrency?.hashCode() ?: 0)
        result = 31 * result + (priceCountry?.hashCode() ?: 0)
        result = 31 * result + (productData?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "GameGoodItem(itemId=$itemId, name=$name, type=$type, tier=$tier, sequence=$sequence, status=$status, payPrice=$payPrice, priceSymbol=$priceSymbol, priceCurrency=$priceCurrency, priceCountry=$priceCountry, productData=$productData)"
    }

}
