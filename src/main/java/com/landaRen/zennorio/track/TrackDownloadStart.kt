/*
 * Holds targetVersion and apk; the base freeTime and coinCount are read from WalletDataCenter for
 * each new instance.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

@Keep
data class TrackDownloadStart(
    val targetVersion: String,
    val apk: String,
) : CommonTrackBodyInfo(WalletDataCenter.freeTime, WalletDataCenter.coinCount)
