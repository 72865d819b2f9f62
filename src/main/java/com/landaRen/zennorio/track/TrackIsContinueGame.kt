/*
 * Tracks a continue-game choice, passing the operation and WalletDataCenter.sessionId to the base
 * constructor.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter
import com.landaren.hotfix.runtime.patch.RuntimeDirector

@Keep
data class TrackIsContinueGame(
    @Transient
    val operation: Int,
    val transno: String
) : TrackOpWithProvider(operation, WalletDataCenter.sessionId) {
    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }
}
