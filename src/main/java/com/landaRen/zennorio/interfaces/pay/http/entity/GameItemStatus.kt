/*
 * Enumerates six item status values: unknown, normal, discount and three not-allowed cases.
 */
package com.landaren.zennorio.interfaces.pay.http.entity

enum class GameItemStatus {
    GAME_ITEM_STATUS_UNKNOWN,
    GAME_ITEM_STATUS_NORMAL,
    GAME_ITEM_STATUS_DISCOUNT,
    GAME_ITEM_STATUS_LEVEL_NOT_ALLOWED,
    GAME_ITEM_STATUS_TIME_NOT_ALLOWED,
    GAME_ITEM_STATUS_BUY_NOT_ALLOWED
}
