package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

/**
 * Settings-screen switch change: the game biz, then the old and new value (1 on, 0 off) of each
 * switch in screen order. Only the switch just touched differs between its old and new value.
 */
@Keep
class TrackMobileSettingInfo(
    val game_biz: String,
    val old_queue_vibrate: Int,
    val new_queue_vibrate: Int,
    val old_queue_keep_screen_on: Int,
    val new_queue_keep_screen_on: Int,
    val old_auto_select_node: Int,
    val new_auto_select_node: Int,
    val old_coin_queue_speedup: Int,
    val new_coin_queue_speedup: Int,
    val old_zero_reward_notice: Int,
    val new_zero_reward_notice: Int
) : CommonTrackBodyInfo(
    WalletDataCenter.freeTime,
    WalletDataCenter.coinCount
)
