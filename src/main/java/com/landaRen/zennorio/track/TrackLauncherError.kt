/*
 * Launcher-error tracking record whose base class receives WalletDataCenter.userId, read at
 * construction.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * When entrance is omitted, WalletDataCenter.fetchRound is read again for each instance.
 */
@Keep
class TrackLauncherError constructor(
    val reason: Int,
    val transno: String,
    val entrance: Int = WalletDataCenter.fetchRound

) : TrackGameNode(WalletDataCenter.userId) {
    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }
}
