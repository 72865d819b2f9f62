package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

/**
 * One setting changed by the player: type names the setting, beforeSetting and afterSetting are its
 * values ("1"/"0" for switches, the language code for the app language), toGame is 1 when the
 * setting applies to the game.
 */
@Keep
class TrackPlayerSettingInfoSummary(
    val type: String,
    val beforeSetting: String,
    val afterSetting: String,
    val toGame: Int
) : CommonTrackBodyInfo(
    WalletDataCenter.freeTime,
    WalletDataCenter.coinCount
)
