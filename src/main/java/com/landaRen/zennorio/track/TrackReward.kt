package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

/**
 * @className TrackReward
 */
@Keep
open class TrackReward(val rewardType: Int,
                  val rewardId: MutableList<RewardItem>
                  ):CommonTrackBodyInfo(
    WalletDataCenter.freeTime,
    WalletDataCenter.coinCount)
