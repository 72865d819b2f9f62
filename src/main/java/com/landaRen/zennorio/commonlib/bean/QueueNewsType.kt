package com.landaren.zennorio.commonlib.bean

/**
 * Kinds of news rows. Requests send the ordinal, rows name their kind in news_type.
 */
enum class QueueNewsType {
    QUEUE,
    PRODUCT_PLAY_CARD,
    PRODUCT_COIN,
    STORE_PAGE
}
