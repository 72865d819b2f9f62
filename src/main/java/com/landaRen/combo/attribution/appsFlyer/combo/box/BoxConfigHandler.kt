/*
 * Decides from the production config whether AppsFlyer attribution may start on this device.
 * analyzeComboBoxConfig registers a ready/fail callback with ConfigCenter, and both paths pass the
 * config map to handleConfig. handleConfig reads "appsflyer_config", checks its "enabled" flag and
 * device blacklist, and returns ENABLED, DISABLED or FAILED. ENABLED runs the caller's action. On
 * the fail path, FAILED also runs it when AppsFlyerHandler.isFirstActive is set.
 */
package com.landaren.combo.attribution.appsFlyer.combo.box

import android.os.Build
import app.util2.JsonHelper
import com.torvinor.module.platform.trace.MDKTracker
import com.google.gson.annotations.SerializedName
import com.landaren.combo.attribution.appsFlyer.AppsFlyerHandler
import com.landaren.combo.attribution.appsFlyer.utils.AppsFlyerLogUtil
import com.landaren.combo.config.ComboProdConfig
import com.landaren.combo.config.ConfigCenter
import org.json.JSONObject

object BoxConfigHandler {

    /**
     * Each callback invocation runs successAction at most once, and a DISABLED result never runs
     * it.
     */
    fun analyzeComboBoxConfig(successAction: () -> Unit) {
        ConfigCenter.prodConfig().registerConfigReadyCallback(object :
            ComboProdConfig.IConfigReadyCallback {
            override fun whenReady(map: Map<String, Any>) {
                // 处理配置
                val result = handleConfig(map)

                when (result) {
                    ConfigResult.ENABLED -> {
                        successAction.invoke()
                    }

                    else -> {}
                }
            }

            override fun whenFail(map: Map<String, Any>) {
                // 处理配置
                val result = handleConfig(map)

                when (result) {
                    ConfigResult.ENABLED -> {
                        successAction.invoke()
                    }

                    // A FAILED result only starts AppsFlyer on this fail path and on first
                    // activation; the ready path ignores FAILED.
                    ConfigResult.FAILED -> {
                        if (AppsFlyerHandler.isFirstActive) {
                            AppsFlyerLogUtil.i(
                                "AppsFlyer enabled due to first init",
                                "box_config_load_local_failed"
                            )

                            successAction.invoke()
                        }
                    }

                    else -> {}
                }
            }
        })
    }

    /**
     * Any exception is caught and becomes FAILED, so callers only ever see a result. A missing key
     * gives FAILED with report id 3. A false or absent "enabled" (optBoolean defaults to false) or
     * a blacklist match gives DISABLED with report id 2.
     */
    internal fun handleConfig(config: Map<String, Any>): ConfigResult {
        try {
            val appsFlyerConfig: Any? = config["appsflyer_config"]

            if (appsFlyerConfig != null) {
                AppsFlyerLogUtil.d("appsFlyerConfig: $appsFlyerConfig")

                // The value is serialized back to JSON so that a map value can be read as a
                // JSONObject; a value that is not a JSON object throws into the catch.
                val configJson = JSONObject(JsonHelper.toJson2(appsFlyerConfig))

                if (configJson.optBoolean("enabled")) {
                    // If "device_blacklist" is absent, no device is blocked, because isInBlackList
                    // returns false for empty input.
                    configJson.optString("device_blacklist").let {
                        if (isInBlackList(it)) {
                            AppsFlyerLogUtil.i("AppsFlyer is in the blacklist", "box_config_load_failed")
                            MDKTracker.trackAppsFlyerReport(reportInfoId = 2, extraInfo = mapOf(  "isFirst" to if (AppsFlyerHandler.isFirstActive) 1 else 0))
                            return ConfigResult.DISABLED
                        }
                    }

                    AppsFlyerLogUtil.i("AppsFlyer is enabled", "box_config_load_success")

                    return ConfigResult.ENABLED
                } else {
                    AppsFlyerLogUtil.i("AppsFlyer is not enabled", "box_config_load_failed")
                    MDKTracker.trackAppsFlyerReport(reportInfoId = 2, extraInfo = mapOf(  "isFirst" to if (AppsFlyerHandler.isFirstActive) 1 else 0))
                    return ConfigResult.DISABLED
                }
            } else {
                AppsFlyerLogUtil.i("No appsFlyerConfig found", "box_config_load_failed")
                MDKTracker.trackAppsFlyerReport(reportInfoId = 3)
                return ConfigResult.FAILED
            }

        } catch (e: Exception) {
            AppsFlyerLogUtil.e("Error in analyzing ComboBox Config: ${e.message}")
            MDKTracker.trackAppsFlyerReport(reportInfoId = 3)
            return ConfigResult.FAILED
        }
    }

    /**
     * FAILED means the config was missing or unreadable, while DISABLED means it was read and
     * turned AppsFlyer off.
     */
    enum class ConfigResult {
        ENABLED,
        DISABLED,
        FAILED,
    }

    internal fun isInBlackList(blackListString: String?): Boolean {
        if (blackListString.isNullOrEmpty()) {
            return false
        }

        // If this parse throws, the exception reaches handleConfig's catch and the result is
        // FAILED.
        val blackList = JsonHelper.fromJsonList(blackListString, BlackListItem::class.java)

        val osVersion = Build.VERSION.RELEASE
        val model = Build.MODEL

        // An entry matches when both the model and the OS release are equal, or when one of them
        // is "*" and the other is equal. For example, with model "Pixel 7" on release "14",
        // {os_version "*", device_model "Pixel 7"} matches, but an entry with "*" in both fields
        // does not. apply returns the Boolean and logs only on a match.
        return blackList.firstOrNull {
            ((it.device == model && it.osVersion == osVersion) // 完全匹配
                    || (it.osVersion == "*" && it.device == model) // 适用于所有OS版本的该机型
                    || (it.osVersion == osVersion && it.device == "*")) // 适用于该OS版本的所有机型
        }.let {
            (it != null).apply {
                if (this) {
                    AppsFlyerLogUtil.d("device is in blacklist")
                }
            }
        }
    }

    data class BlackListItem(
        @SerializedName("os_version")
        val osVersion: String,
        @SerializedName("device_model")
        val device: String,
    )

}
