/*
 * Carries one order item's product, pricing, count, locale and user fields, with defaults that
 * allow an empty instance.
 */
package com.landaren.zennorio.interfaces.pay.http.entity

import androidx.annotation.Keep

/**
 * Stops code shrinking from removing or renaming this class and its members.
 */
@Keep
data class CreateOrderItemBean(
    var amount:Float=0f,
    var productName:String="",
    var productId:String="",

    var productDesc:String="",

    var priceTier:String="",

    var goodType:String=GoodItemType.ITEM_TYPE_UNKNOWN.name,

    var goodsCount:Long=0L,

    var symbol:String="",

    var country:String="",

    var currency:String="",
    var userId:String="",
    var gameRegion:String=""
)
