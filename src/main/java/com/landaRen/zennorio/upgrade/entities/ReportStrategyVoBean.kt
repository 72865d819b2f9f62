package com.landaren.zennorio.upgrade.entities

import androidx.annotation.Keep

/**
 * One step of an upgrade strategy (checked, agreed, installed) reported with its time in seconds.
 */
@Keep
data class ReportStrategyVoBean(
    var step: Int = 0,
    var strategy_id: Int = 0,
    var time: Long = 0L
)
