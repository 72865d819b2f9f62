/*
 * Adds a provider to TrackOp that defaults to WalletDataCenter.sessionId; _op is marked @Transient
 * and is only forwarded to TrackOp.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

@Keep
open class TrackOpWithProvider(
    @Transient val _op: Int,
    val provider: String = WalletDataCenter.sessionId
) : TrackOp(_op)
