package com.landaren.zennorio.upgrade.manager

import com.landaren.zennorio.commonlib.utils.SPUtils
import java.util.concurrent.TimeUnit

/**
 * Keeps the upgrade strategy in force and when its dialog was shown, so the dialog can be capped
 * per period of days.
 */
object UpgradeHelper {

    private const val STRATEGY_ID_KEY = "app_update_strategy_id"
    private const val SHOW_TIMES_KEY = "app_update_dialog_show_times_"

    private fun prefs() = SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_UPGRADE)

    /**
     * Stores the strategy id that strategy reports fall back to.
     */
    fun initStrategy(strategyId: Int) {
        prefs().edit().putInt(STRATEGY_ID_KEY, strategyId).apply()
    }

    /**
     * Records one showing of the strategy's dialog (epoch milliseconds).
     */
    fun recordDialogShow(strategyId: Int) {
        val times = showTimes(strategyId) + System.currentTimeMillis()
        prefs().edit().putString(SHOW_TIMES_KEY + strategyId, times.joinToString(",")).apply()
    }

    /**
     * How often the strategy's dialog was shown within the last periodDays days.
     */
    fun getDialogCountInPeriod(periodDays: Int, strategyId: Int): Int {
        val since = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(periodDays.toLong())
        return showTimes(strategyId).count { it >= since }
    }

    private fun showTimes(strategyId: Int): List<Long> =
        (prefs().getString(SHOW_TIMES_KEY + strategyId, "") ?: "")
            .split(',').mapNotNull { it.toLongOrNull() }
}
