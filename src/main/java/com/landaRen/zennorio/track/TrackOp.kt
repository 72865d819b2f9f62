/*
 * Tracking body carrying an op code; WalletDataCenter.userId is read at construction and passed to
 * TrackGameNode.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

@Keep
open class TrackOp(
    val op: Int,
) : TrackGameNode(
    WalletDataCenter.userId
)
