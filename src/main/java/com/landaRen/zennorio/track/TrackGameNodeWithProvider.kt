/*
 * Adds provider, defaulting to WalletDataCenter.sessionId, and passes WalletDataCenter.userId on
 * as nodeId.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

@Keep
open class TrackGameNodeWithProvider(
    val provider: String = WalletDataCenter.sessionId,
) : TrackGameNode(
    WalletDataCenter.userId
)
