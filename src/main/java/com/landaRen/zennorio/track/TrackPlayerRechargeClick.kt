package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

/**
 * Recharge click report: what was clicked (1 the pay button, 2 a news row), the goods tab, and for
 * a pay click the coin type and the goods chosen.
 */
@Keep
class TrackPlayerRechargeClick(
    val clickType: Int,
    val rechargeType: Int,
    val coinType: Int? = null,
    val goodsCount: Long? = null,
    val priceTier: String? = null,
    val productId: String? = null
) : CommonTrackBodyInfo(
    WalletDataCenter.freeTime,
    WalletDataCenter.coinCount
)
