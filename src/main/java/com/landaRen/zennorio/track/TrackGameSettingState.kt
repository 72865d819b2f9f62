/*
 * Records the game-settings state as an open tracking node built with WalletDataCenter.userId.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

/**
 * Defaults are read from WalletDataCenter each time an instance is created; only settingno must be
 * passed.
 */
@Keep
open class TrackGameSettingState(
    val imageQuality: Int = WalletDataCenter.level,
    val picQualityType: Int = WalletDataCenter.startIndex,
    val fpsType: Int = WalletDataCenter.intervalSeconds,
    val netType: Int = WalletDataCenter.stepSize,
    val provider: String = WalletDataCenter.sessionId,
    val picQualityStrengthen: Int = WalletDataCenter.maxStep,
    val settingno: String
) : TrackGameNode(WalletDataCenter.userId)
