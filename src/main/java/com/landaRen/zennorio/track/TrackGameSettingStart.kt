/*
 * Builds a game-settings start tracking record on TrackGameNodeWithProvider, taking its setting
 * fields from WalletDataCenter by default.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

/**
 * Defaults are read from WalletDataCenter each time an instance is created; only settingno and
 * is_redspot must be passed.
 */
@Keep
data class TrackGameSettingStart(
    val settingno: String,
    val imageQuality: Int = WalletDataCenter.level,
    val picQualityType: Int = WalletDataCenter.startIndex,
    val fpsType: Int = WalletDataCenter.intervalSeconds,
    val netType: Int = WalletDataCenter.stepSize,
    val picQualityStrengthen: Int = WalletDataCenter.maxStep,
    val source: Int = 1,
    val is_redspot: Int
) : TrackGameNodeWithProvider()
