package com.landaren.combo.attribution.appsFlyer.combo.config

import android.content.Context
import com.landaren.combo.attribution.appsFlyer.utils.AppsFlyerLogUtil
import com.landaren.combo.config.ConfigCenter

/**
 * Reads the AppsFlyer settings of the app's own combo config (assets/runtime_config.json, "ext").
 */
object ComboConfigHandler {

    private const val KEY_DEV_KEY = "appsflyer_dev_key"

    /** The AppsFlyer dev key; null when the app's config names none. */
    fun analyzeComboAppsFlyerConfig(context: Context): String? {
        val devKey = ConfigCenter.runtimeConfig().extensionValue(KEY_DEV_KEY)
        if (devKey == null) {
            AppsFlyerLogUtil.i("No AppsFlyer dev key in ${context.packageName} config", "combo_config_no_dev_key")
        }
        return devKey
    }
}
