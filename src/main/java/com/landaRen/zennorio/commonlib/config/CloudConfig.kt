/*
 * Manages feature-shield switches and a few derived client settings. pullFunctionShieldConfig
 * first loads the cached JSON from shared preferences into shieldConfigs. It then fetches the
 * latest copy from the CDN asynchronously, stores the raw body and replaces the map when the body
 * parses, reporting each stage through H5LogReporter. isFunctionShielded and the helpers built on
 * it read shieldConfigs together with a fixed key list from the runtime config. The object also
 * builds the feedback URL from box settings, device data and account data, and supplies the patch
 * directory.
 */
package com.landaren.zennorio.commonlib.config

import android.content.Context
import android.net.Uri
import android.os.Build
import com.google.gson.reflect.TypeToken
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.commonlib.utils.ApiUtils
import com.landaren.zennorio.commonlib.utils.SPUtils
import app.h5log.H5LogReporter
import app.h5log.LoginManager2
import app.h5log.WalletDataCenter
import app.log.Logger
import app.text.RuntimeConfigLoader
import app.util4.AppUtils
import app.util4.JsonUtils
import app.util4.putString
import app.util4.remove
import java.io.File
import java.io.IOException
import java.util.LinkedHashMap
import app.build.BuildConfig
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object CloudConfig {

    const val APP_OBREVO = "obrevo"
    const val APP_MIHOYO = "mihoyo"

    /**
     * 功能开关url
     */
    val functionShieldUrl: String
        get() = (ApiUtils.getHost(ApiUtils.HOST_TYPE.API_CDN)) + (if (AppUtils.isPreviewEnabled()) "/gamer/api/getFunctionShieldNew?cg_game_biz=hk4e_cn&client_type=2&is_prev=true" else "/gamer/api/getFunctionShieldNew?cg_game_biz=hk4e_cn&client_type=2")


    /**
     * 云盒feedbackUrl
     */
    val feedbackUrl: String
        get() {
            //获取云盒配置参数，env为6时使用“feedback_url_exam”
            val baseUrl = Box.getString(
                if (RuntimeConfigLoader.runtimeConfig.appEnv.env == 6) "feedback_url_exam" else "feedback_url",
                RuntimeConfigLoader.runtimeConfig.appEnv.feedback
            )
            // Adds device_model as the brand and model joined by "+", and aid as the current user
            // id.
            try {
                val builder = Uri.parse(baseUrl).buildUpon()
                builder.appendQueryParameter("device_model", Build.BRAND + "+" + Build.MODEL)
                builder.appendQueryParameter("aid", LoginManager2.getUserId())
                // Game identifiers are added only in oversea builds whose signVersion is not "0"
                // and whose region code is non-empty; game_uid carries the signVersion value.
                if (BuildConfig.isOversea && LoginManager2.signVersion != "0") {
                    val gameRegion = WalletDataCenter.regionCode
                    if (gameRegion.length > 0) {
                        builder.appendQueryParameter("game_uid", LoginManager2.signVersion)
                        builder.appendQueryParameter("game_region", WalletDataCenter.regionCode)
                    }
                }
                return builder.toString()
            } catch (e: Exception) {
                //ignore
            }
            // Any exception while parsing or building the URL falls back to the unmodified base
            // URL.
            return baseUrl
        }

    /**
     * 本地功能开关配置
     */
    const val KEY_FUNCTION_SHIELD = "key_function_shield"

    const val CODE_1 = 1

    const val CODE_2 = 2

    const val CODE_3 = 3

    const val CODE_4 = 4

    const val CODE_5 = 5

    const val CODE_6 = 6

    const val CODE_7 = 7

    const val CODE_8 = 8

    const val CODE_9 = 9

    const val CODE_10 = 10

    /**
     * 功能开关配置
     */
    @Volatile
    var shieldConfigs: Map<String, FunctionShieldValue> = LinkedHashMap()

    /**
     * WELink环境
     */
    fun isObrevo(): Boolean {
        return APP_MIHOYO == APP_OBREVO
    }

    /**
     * 上报功能开关拉取失败
     */
    private fun reportFailure() {
        // Reloading the cache also resets shieldConfigs from it. The returned text, either the raw
        // JSON or a parse-error message, is attached as local_config.
        val localConfig = loadLocalConfig()
        val values: MutableMap<String, Any> = mutableMapOf()
        values["module_name"] = "FunctionShield"
        values["action"] = "failure"
        values["url"] = functionShieldUrl
        values["local_config"] = localConfig ?: ""
        H5LogReporter.getInstance().dispatch(
            values
        )
    }

    /**
     * 拉取功能开关配置
     */
    fun pullFunctionShieldConfig(context: Context) {
        // Fills shieldConfigs from the cache before the request, so checks made while the request
        // is in flight use the last saved or default switches.
        loadLocalConfig()
        val request = Request.Builder().url(functionShieldUrl).build()
        H5LogReporter.getInstance().dispatch(
            mutableMapOf<String, Any>(
                "module_name" to "FunctionShield",
                "action" to "requestStart",
                "url" to functionShieldUrl
            )
        )
        // A new client is created for each call, and the callbacks run on an OkHttp thread.
        val call = OkHttpClient().newCall(request)
        call.enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                Logger.info("pullFunctionShieldConfig fail")
                reportFailure()
            }

            override fun onResponse(call: Call, response: Response) {
                if (response != null && response.isSuccessful) {
                    try {
                        val result = response.body?.string()
                        if (result != null) {
                            Logger.info("getFunctionShield response $result")
                            // The raw body is saved before parsing, so an unparseable body still
                            // replaces the cache, and a later loadLocalConfig will report the
                            // parse error.
                            SPUtils.getSharedPreferences().putString(KEY_FUNCTION_SHIELD, result)
                            val configEntity: BaseEntity<FunctionShieldBean>? =
                                JsonUtils.GSON.fromJson(
                                    result,
                                    object : TypeToken<BaseEntity<FunctionShieldBean>>() {}.type
                                )
                            // If data or config is missing, the previous map is kept while the
                            // pull is still reported as success.
                            shieldConfigs = configEntity?.data?.config ?: shieldConfigs
                            val values: MutableMap<String, Any> = mutableMapOf()
                            values["module_name"] = "FunctionShield"
                            values["action"] = "success"
                            values["url"] = functionShieldUrl
                            values["response"] = result
                            H5LogReporter.getInstance().dispatch(
                                values
                            )
                            return
                        }
                    } catch (e: Exception) {
                    }
                    // Reached when the body is null or when parsing threw.
                    Logger.info("pullFunctionShieldConfig fail, response null")
                    reportFailure()
                } else {
                    // Non-2xx responses are closed and reported as failures without touching the
                    // cache.
                    response.close()
                    reportFailure()
                    Logger.info("pullFunctionShieldConfig fail, response null")
                }
            }
        })
    }

    /**
     * 加载本地功能开关配置
     */
    private fun loadLocalConfig(): String? {
        val localConfig =
            SPUtils.getSharedPreferences().getString(KEY_FUNCTION_SHIELD, "")
        // With nothing cached, only the share feature is shielded, and only for the running
        // AppUtils.appVersion.
        if (localConfig.isNullOrEmpty()) {
            Logger.info("use default config")
            shieldConfigs = mapOf(
                "cg.key_function_share" to FunctionShieldValue(
                    listOf(AppUtils.appVersion)
                )
            )
        } else {
            try {
                Logger.info("use local config $localConfig")
                val configEntity: BaseEntity<FunctionShieldBean>? =
                    JsonUtils.GSON.fromJson(localConfig, object : TypeToken<BaseEntity<FunctionShieldBean>>() {}.type)
                shieldConfigs = configEntity?.data?.config ?: shieldConfigs
            } catch (e: Exception) {
                Logger.info("use local config fail, exception = ${e.message}")
                // On a parse error, shieldConfigs is left unchanged and the error text replaces
                // the return value for reporting.
                return "use local config fail, exception = ${e.message}, localConfig = ${localConfig}"
            }
        }
        return localConfig
    }

    /**
     * 清除本地配置
     */
    fun clearLocalConfig() {
        // Only the stored copy is removed; shieldConfigs keeps its values until the next load,
        // which then falls back to the default map.
        SPUtils.getSharedPreferences().remove(
            KEY_FUNCTION_SHIELD
        )
    }

    /**
     * 检测环境是否配置功能开关
     */
    fun isFunctionShielded(context: Context, key: String): Boolean {
        // Keys listed in the runtime config are shielded for every version, and they are checked
        // before the fetched map.
        if (RuntimeConfigLoader.runtimeConfig.functionShieldKeys.contains(key)) {
            return true
        }
        val value = shieldConfigs[key]
        // Otherwise a key is shielded only when its versions list contains this app's version
        // name. For example, versions ["2.1.0"] with version name "2.1.0" gives true, while a
        // missing key or null versions gives false.
        return value?.versions?.contains(AppUtils.getVersionName(context)) ?: false
    }

    /**
     * 充值或play_card功能是否被屏蔽
     */
    fun isChargeOrPlayCardShielded(context: Context): Boolean {
        // True if either feature is shielded; the charge check runs first and short-circuits the
        // second.
        return isFunctionShielded(
            context,
            "cg.key_function_charge"
        ) || isFunctionShielded(
            context,
            "cg.key_function_play_card"
        )
    }

    /**
     * 是否开启分区功能
     */
    fun shouldShowDividingArea(context: Context): Boolean {
        val shouldShield = isFunctionShielded(context, "cg.key_function_dividing_area")
        // Non-oversea builds always get true; oversea builds get true only when the dividing-area
        // key is shielded.
        return shouldShield || !BuildConfig.isOversea
    }

    /**
     * 补丁目录
     */
    fun getPatchDir(context: Context): File {
        val dir = File(
            context.getFilesDir(),
            "patch" + File.separator + "6.5.0"
        )
        // Creates the directory and any missing parents on first use, so callers receive a path
        // under the app's files directory that already exists.
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }
}
