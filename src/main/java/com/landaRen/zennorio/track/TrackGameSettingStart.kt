package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

/**
 * Omitted fields read WalletDataCenter at construction, capturing current values; settingno and
 * is_redspot have no default.
 */
@Keep
data class TrackGameSettingStart(
    val settingno: String,
    val imageQuality: Int = WalletDataCenter.instance.getLevel(),
    val picQualityType: Int = WalletDataCenter.instance.getStartIndex(),
    val fpsType: Int = WalletDataCenter.instance.getIntervalSeconds(),
    val netType: Int = WalletDataCenter.instance.getStepSize(),
    val picQualityStrengthen: Int = WalletDataCenter.instance.getMaxStep(),
    val source: Int = 1,
    val is_redspot: Int
) : TrackGameNodeWithProvider()
