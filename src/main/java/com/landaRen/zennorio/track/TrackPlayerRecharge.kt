package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

/**
 * Recharge dialog report: which goods tab was paid from and the entry that opened the dialog
 * (a Source ordinal).
 */
@Keep
class TrackPlayerRecharge(
    val rechargeType: Int,
    val source: Int
) : CommonTrackBodyInfo(
    WalletDataCenter.freeTime,
    WalletDataCenter.coinCount
) {
    /**
     * The entries that open the recharge dialog; reports carry the ordinal.
     */
    enum class Source {
        HomepagePlayCardButton,
        HomepagePlayCardLabel,
        HomepagePlayCardText,
        HomepageCloudCoinButton,
        UserInfoPagePlayCardLabel,
        FloatViewPlayCardButton,
        FloatViewPlayCardLabel,
        FloatViewCloudCoinButton,
        EnqueueDialogSpeedUp,
        LaunchCheckGameTimeTaskDialog,
        TimeOutTickDialogButton,
        TopNoticeLowCoin,
        Schema
    }
}
