package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

/**
 * entrance defaults to WalletDataCenter.fetchRound, read again for each instance.
 */
@Keep
data class TrackEnterGame(
    val transno: String,
    val nodeLag: Long,
    val nodeState: Int,
    val enterGameSourcePage: Int,
    val entrance: Int = WalletDataCenter.fetchRound
) : TrackGameNodeWithProvider(
    WalletDataCenter.sessionId
)
