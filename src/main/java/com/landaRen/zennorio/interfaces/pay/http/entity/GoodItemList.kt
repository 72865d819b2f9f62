/*
 * Turns a goods response and a table of price tiers into a PayGoodsBean for the payment screen.
 * Regular items and game items are each priced by finding the tier whose id matches theirs and
 * reading that tier's first price entry. Each priced entry gets a CreateOrderItemBean holding what
 * is needed to place an order. Entries that end up with no price, or a price of zero, are left
 * out.
 */
package com.landaren.zennorio.interfaces.pay.http.entity

import android.content.Context
import androidx.annotation.Keep
import app.language.LocaleManager

@Keep
data class GoodItemList(
    val items : List<GoodItem>?,
    val game_items : List<GameGoodItem>?,
    val uid : String,
    val game_region: String
) {

    /**
     * Returns null only when tier is null; otherwise returns a bean whose two lists may be empty.
     */
    fun toItemBean(context: Context, tier: TierEntity?, exchange: Int): PayGoodsBean? {
        tier?.let {
            val payItemBeanList =
                ArrayList<PayItemBean>()
            items?.forEach { goodItem ->
                var payBean = PayItemBean()

                // Every tier is scanned, so if two tiers share an id the later one wins. Only the
                // first price entry is read, and its value is divided by 100, so 1299 becomes
                // 12.99.
                tier.tiers?.forEach { tiers ->
                    if (tiers.tierId == goodItem.tier) {
                        if (tiers.tierPrice != null && tiers.tierPrice?.size!! >= 1) {
                            payBean.payPrice = tiers.tierPrice!![0].price!!.toFloat() / 100f
                            payBean.priceSymbol = tiers.tierPrice!![0].symbol ?: ""
                            payBean.priceCountry = tiers.tierPrice!![0].country ?: ""
                            payBean.priceCurrency = tiers.tierPrice!![0].currency ?: ""
                        }
                    }
                    if (tiers.tierId == goodItem.originalTier) {
                        if (tiers.tierPrice != null && tiers.tierPrice?.size!! >= 1) {
                            payBean.originalPrice = tiers.tierPrice!![0].price!!.toFloat() / 100f
                        }
                    }
                }
                // An item whose payPrice is still 0f after the scan is skipped, whether no tier
                // matched or the price itself was zero.
                if (payBean.payPrice == 0f) {
                    return@forEach
                }

                payBean.goodType = goodItem.type
                payBean.purchaseLimitNum = goodItem.purchaseLimitNum
                payBean.limitedTimeDiscount = goodItem.limitedTimeDiscount
                payBean.unit = goodItem.amount
                if (payBean.goodType == GoodItemType.ITEM_TYPE_PLAY_CARD.name) {

                    // Price per unit, for example 9.99 over 30 units gives 0.333, which "%.1f"
                    // shows as 0.3. A unit count of zero gives 0 so the division cannot fail.
                    val price = if (payBean.unit == 0L)0F else (payBean.payPrice) / payBean.unit

                    payBean.bottomNotice = LocaleManager.format(
                        "pay_card_price_per_day_new",
                        String.format("%s%.1f", payBean.priceSymbol, price)
                    )


                } else {
                    // Non-card items get an empty notice when exchange is zero or negative. Only
                    // these items have exchange stored on them.
                    payBean.bottomNotice =
                        if (exchange <= 0)
                            ""
                        else
                            LocaleManager.format(
                                "pay_item_name_cloud_coin",
                                payBean.unit
                            )
                    payBean.exchange = exchange
                }
                // The order carries the tier-resolved price and currency, not the original price,
                // and productDesc is always blank.
                var orderBean = CreateOrderItemBean()


                orderBean.amount = payBean.payPrice
                orderBean.productName = goodItem.name

                orderBean.productId = goodItem.itemId
                orderBean.productDesc = ""
                orderBean.priceTier = goodItem.tier
                orderBean.goodType = payBean.goodType
                orderBean.goodsCount = payBean.unit
                orderBean.symbol = payBean.priceSymbol
                orderBean.country = payBean.priceCountry
                orderBean.currency = payBean.priceCurrency
                payBean.productData = orderBean
                payItemBeanList.add(payBean)
            }

            val gameGoodList = ArrayList<GameGoodItem>()
            game_items?.forEach { gameItem->
                tier.tiers?.forEach { tiers ->
                    if (tiers.tierId == gameItem.tier&&tiers.tierPrice != null && tiers.tierPrice?.size!! >= 1) {
                        gameItem.payPrice = tiers.tierPrice!![0].price!!.toFloat() / 100f
                        gameItem.priceSymbol = tiers.tierPrice!![0].symbol ?: ""
                        gameItem.priceCountry = tiers.tierPrice!![0].country ?: ""
                        gameItem.priceCurrency = tiers.tierPrice!![0].currency ?: ""
                    }
                }
                // A null or zero price means no usable tier matched, so the game item is dropped.
                if (gameItem.payPrice == null || gameItem.payPrice == 0f) {
                    return@forEach
                }

                var orderBean = CreateOrderItemBean()


                orderBean.amount = gameItem.payPrice ?: 0f
                orderBean.productName = gameItem.name

                orderBean.productId = gameItem.itemId
                orderBean.productDesc = ""
                orderBean.priceTier = gameItem.tier
                orderBean.goodType = gameItem.type
                // Game orders always count one piece and, unlike regular items, also carry the
                // user id and game region.
                orderBean.goodsCount = 1
                orderBean.symbol = gameItem.priceSymbol ?: ""
                orderBean.country = gameItem.priceCountry ?: ""
                orderBean.currency = gameItem.priceCurrency ?: ""
                orderBean.userId = uid
                orderBean.gameRegion = game_region
                gameItem.productData = orderBean
                gameGoodList.add(gameItem)
            }


            return PayGoodsBean().apply {
                this.payItemBeanList = payItemBeanList
                this.gameGoodsItemList = gameGoodList
            }
        }
        return null
    }

}
