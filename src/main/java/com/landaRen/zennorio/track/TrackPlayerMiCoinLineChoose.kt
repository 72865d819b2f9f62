package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter
import com.google.gson.annotations.SerializedName

/** The choice between the coin queue (isAutoChoice 1) and the normal queue (2) before dispatch. */
@Keep
data class TrackPlayerMiCoinLineChoose(
    @SerializedName("transno")
    val transId: String,
    val isAutoChoice: Int
) : CommonTrackBodyInfo(
    WalletDataCenter.freeTime,
    WalletDataCenter.coinCount
)
