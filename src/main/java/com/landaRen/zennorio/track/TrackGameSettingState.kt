package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

/**
 * Defaults are read from WalletDataCenter per construction; TrackGameNode always receives
 * getUserId, which no constructor parameter can override.
 */
@Keep
open class TrackGameSettingState(
    val imageQuality: Int = WalletDataCenter.instance.getLevel(),
    val picQualityType: Int = WalletDataCenter.instance.getStartIndex(),
    val fpsType: Int = WalletDataCenter.instance.getIntervalSeconds(),
    val netType: Int = WalletDataCenter.instance.getStepSize(),
    val provider: String = WalletDataCenter.instance.getSessionId(),
    val picQualityStrengthen: Int = WalletDataCenter.instance.getMaxStep(),
    val settingno: String
) : TrackGameNode(WalletDataCenter.instance.getUserId())
