/*
 * Exit event holding reason, error_code and transno, with nodeId taken from
 * WalletDataCenter.userId.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

/**
 * Provider is declared here, not inherited, and its default sessionId is read again at each
 * construction.
 */
@Keep
class TrackExit(
    val reason: Int,
    val error_code: Int,
    val transno: String,
    val provider: String = WalletDataCenter.sessionId
):  TrackGameNode(
    WalletDataCenter.userId
)
