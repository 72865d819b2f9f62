package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

/**
 * Home page button report: button_type names the button, remind is 1 when a red dot was shown.
 */
@Keep
class TrackPlayerFrontPageButtonClick(
    val button_type: Int,
    val remind: Int = 0
) : CommonTrackBodyInfo(
    WalletDataCenter.freeTime,
    WalletDataCenter.coinCount
)
