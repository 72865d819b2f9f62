package com.landaren.zennorio.interfaces.pay.http.entity

/** The goods a pay dialog offers: play cards and coin items, and the game's own items. */
class PayGoodsBean {
    var payItemBeanList: List<PayItemBean>? = null
    var gameGoodsItemList: List<GameGoodItem>? = null
}
