/*
 * Holds the fields of an update-show tracking event; the base class receives WalletDataCenter's
 * freeTime and coinCount as read at construction.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

/**
 * Keep stops code shrinking from removing or renaming this class and its property names.
 */
@Keep
data class TrackUpdateShow(
        val gameBiz: String = "hk4e_cn",
        val op: Int,
        val updateType: Int,
        val sourceType: Int,
        val targetVersion: String,
        val transno: String
) : CommonTrackBodyInfo(WalletDataCenter.freeTime, WalletDataCenter.coinCount)
