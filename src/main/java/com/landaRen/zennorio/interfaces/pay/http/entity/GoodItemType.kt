/*
 * Kinds of goods, compared by name with goodType strings.
 */
package com.landaren.zennorio.interfaces.pay.http.entity

enum class GoodItemType {
    ITEM_TYPE_UNKNOWN,
    ITEM_TYPE_COIN,
    ITEM_TYPE_PLAY_CARD,
    ITEM_TYPE_LARGE_BP,
    ITEM_TYPE_UPGRADE_BP
}
