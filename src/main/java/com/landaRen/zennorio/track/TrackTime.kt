package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

/**
 * @className TrackTime
 */
@Keep
class TrackTime(val duration:Long,val startTime:String) :CommonTrackBodyInfo(
    WalletDataCenter.freeTime,
    WalletDataCenter.coinCount)
