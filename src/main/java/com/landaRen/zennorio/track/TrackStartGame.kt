/*
 * Data class recording transno, vendor id and entrance, passing WalletDataCenter's current
 * freeTime and coinCount to CommonTrackBodyInfo.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

/**
 * Defaults are read at construction; generated equality compares only these three properties.
 */
@Keep
data class TrackStartGame(val transno: String, val vendorId: String = WalletDataCenter.platformType, val entrance: Int = WalletDataCenter.fetchRound): CommonTrackBodyInfo(WalletDataCenter.freeTime,WalletDataCenter.coinCount)
