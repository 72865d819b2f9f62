/*
 * Holds install-finish tracking fields, and its base values come from WalletDataCenter each time
 * an instance is constructed.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter
import com.landaren.hotfix.runtime.patch.RuntimeDirector

@Keep
data class TrackInstallFinish(
    val apk: String,
    val md5: String,
    val targetVersion: String,
    val isPass: Int,
) : CommonTrackBodyInfo(WalletDataCenter.freeTime, WalletDataCenter.coinCount) {
    companion object {
        /**
         * Exposed as a plain static field, and it starts null.
         */
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }
}
