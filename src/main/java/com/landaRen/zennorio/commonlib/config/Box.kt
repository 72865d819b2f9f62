/*
 * Keeps a cloud-gaming key-value configuration of switches and parameters, cached in shared
 * preferences and refreshed from the environment's box URL. pullClientConfig first loads the
 * cached JSON into configMap, then fetches fresh values asynchronously with OkHttp. A parsable
 * response replaces configMap. Each network outcome posts a flag to configLiveData and runs the
 * optional callback on the main handler. The typed getters read whichever map is current and
 * return the caller's default when a key is absent.
 */
package com.landaren.zennorio.commonlib.config

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.db.DeviceUtils2
import app.h5log.H5LogReporter
import app.log.Logger
import app.text.RuntimeConfigLoader
import app.util4.JsonUtils
import app.util4.putString
import com.landaren.zennorio.commonlib.utils.SPUtils
import app.util4.AppUtils.getMainHandler
import java.io.IOException
import java.net.URLDecoder
import java.util.concurrent.TimeUnit
import okhttp3.Request
import org.json.JSONObject

/**
 * 配置中心百宝箱
 * 云游戏业务的开关和参数配置
 */
object Box {
    /**
     * Changed only through setEnabled. When true, pullClientConfig invokes its callback at once,
     * before the fetch, so that callback also runs a second time after the network result.
     */
    var enabled = false
        private set

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * The whole map is swapped, never mutated in place. It is assigned from the OkHttp callback
     * thread and read from any thread, which is why it is volatile.
     */
    @Volatile
    var configMap: Map<String, Any> = linkedMapOf()

    /**
     * Receives true whenever a non-null body arrives, even if parsing it failed and the old map
     * was kept. Receives false on a network error, a null body or a non-success HTTP code.
     */
    val configLiveData = MutableLiveData<Boolean>()

    /**
     * Re-read from the runtime environment on every access, so a changed environment takes effect
     * on the next pull.
     */
    val BOX_URL: String
        get() = RuntimeConfigLoader.getInstance().appEnv.box

    /**
     * Keys into configMap. The values are whatever types the server sent, read back through the
     * getters below.
     */
    const val ANDROID_DISPATCH_VERSIONS = "android_dispatch_versions"
    const val HOTFIX_OPEN = "hotfix_open"
    const val LIST_PRICE_TIERV2_ENABLE = "list_price_tierv2_enable"
    const val OPEN_SENSOR = "open_sensor"
    const val START_GAME_FAILED_RETRY_ERROR_CODES = "start_game_failed_retry_error_codes"
    const val SHOW_BETA_TIP = "show_beta_tip"
    const val TEENAGER_PAY_TIP = "teenager_pay_tip"
	const val CLOUD_BOX_CLIENT_CONFIG = "cloud_box_client_config"
    const val ANDROID_SENSOR_LEVELS = "android_sensor_levels"
    const val NET_STATE_CONFIG = "net_state_config"
    const val TIME_OF_NO_OPERATION_TIP = "time_of_no_operation_tip"
    const val SAVE_IMAGE_LOADING = "save_image_loading"
    const val SAVE_IMAGE_LOADING_TIMEOUT = "save_image_loading_timeout"
    const val LENGTH_POINT_QUEUE = "length_point_queue"
    const val RATIO_SHOW_BAD_NETWORK_TIP = "ratio_show_bad_network_tip"
    const val ENABLE_UNLIMITED_PLAY_TIME_ICON = "enable_unlimited_play_time_icon"
    const val ENABLE_FAST_CHANNEL_ICON = "enable_fast_channel_icon"
    const val ENABLE_BAD_NETWORK_TIP = "enable_bad_network_tip"
    const val SWITCH_OBREVO_HOTFIX_PLATFORM = "switch_obrevo_hotfix_platform"
    const val ENABLE_FIRST_DAY_FREE = "enable_first_day_free"
    const val START_GAME_LOADING_TIPS = "start_game_loading_tips"
    const val RATIO_ANDROID_PHONE_OR_PAD = "ratio_android_phone_or_pad"
    const val SWITCH_FRESHER_WIZARD = "switch_fresher_wizard"
    const val DURATION_FRESHER_WIZARD = "duration_fresher_wizard"
    const val ENABLE_LONG_TIME_LIGHT = "enable_long_time_light"
    const val ENABLE_QUEUE_SUCCESS_SHOCK_TIP = "enable_queue_success_shock_tip"
    const val DURATION_LAUNCH_GAME_LOADING_THRESHOLD = "duration_launch_game_loading_threshold"
    const val ENQUEUE_ESTIMATED_TIME_BOUND_TOP = "enqueue_estimated_time_bound_top"
    const val ENQUEUE_ESTIMATED_TIME_BOUND_BOTTOM = "enqueue_estimated_time_bound_bottom"
    const val ENQUEUE_ESTIMATED_TIME_FALLBACK_DURATION = "enqueue_estimated_time_fallback_duration"
    const val ENABLE_FLOAT_VIEW_GAMING_TIME = "enable_float_view_gaming_time"
    const val CRASHSDK_PERCENTAGE_RATIO = "crashsdk_percentage_ratio"
    const val FORBID_ENQUEUE_LOGOUT = "forbid_enqueue_logout"
    const val BAD_NETWORK_TIP_LIMIT_PER_HOUR = "bad_network_tip_limit_per_hour"
    const val BAD_NETWORK_TIP_LIMIT_PER_GAME = "bad_network_tip_limit_per_game"
    const val CLOUD_PATCH_UPDATE_ALERT = "cloud_patch_update_alert"
    const val MI_CLOUD_PATCH_UPDATE_ALERT = "mi_cloud_patch_update_alert"
    const val GET_CLIPBOARD_DATA_TIMEOUT = "get_clipboard_data_timeout"
    const val ENABLE_HTTP_RETRY = "enable_http_retry"
    const val CREDIT_ALERT_DISPLAY_DURATION = "credit_alert_display_duration"
    const val START_GAME_LOADING_TIPS_MULTI_LANGUAGE = "start_game_loading_tips_multi_language"
    const val LANGUAGE_LIST = "language_list"
    const val LANGUAGE_SYSTEM_CODE = "language_system_code"
    const val ENABLE_H5LOG_REPORT_IMMEDIATELY = "enable_h5log_report_immediately"
    const val ENABLE_SDK_OPEN_NOTICE = "enable_sdk_open_notice"
    const val ENABLE_MI_COIN_SPEED_UP_PRIVILEGE = "enable_mi_coin_speed_up_privilege"
    const val CREDIT_CONSUME_AMOUNT_PER_MINUTE = "credit_consume_amount_per_minute"
    const val BAD_FPS_PERCENTAGE = "bad_fps_percentage"
    const val OBREVO_SUPER_RESOLUTION_AREA = "obrevo_super_resolution_area"
    const val FEEDBACK_URL = "feedback_url"
    const val FEEDBACK_URL_EXAM = "feedback_url_exam"
    const val FPS_LIST = "fps_list"
    const val KEEP_ALIVE_CONFIG = "keep_alive_config"
    const val KEEP_ALIVE_DURATION = "keep_alive_duration"
    const val DOWNLOAD_NATIVE_GAME_CONFIG = "download_native_game_config"

    /**
     * The value is converted with toString, parsed as a double, then narrowed. For example, a
     * stored 3 becomes "3", then 3.0, then 3.0f.
     */
    fun getFloat(key: String, default: Float): Float {
        val v = configMap[key]
        return if (null != v) {
            app.util4.AppUtils.parseDoubleOrDefault(v.toString(), default.toDouble()).toFloat()
        } else {
            default
        }
    }

    /**
     * Only the exact text "true" yields true. A present value such as "TRUE" or 1 yields false
     * rather than the default.
     */
    fun getBoolean(key: String, default: Boolean): Boolean {
        val v = configMap[key]
        return if (null != v) {
            v.toString() == "true"
        } else {
            default
        }
    }

    /**
     * Only String values are used, so a numeric value returns the default even when present.
     * Decoding turns "a%20b" into "a b" and "+" into a space. A malformed escape makes decode
     * throw, which returns the default.
     */
    fun getString(key: String, default: String): String {
        val v = configMap[key]
        return if (v is String) {
            try { URLDecoder.decode(v) ?: default } catch (e: IllegalArgumentException) { default }
        } else {
            default
        }
    }

    /**
     * Returns the value's toString as stored, with no URL decoding, whatever its type.
     */
    fun getRawString(key: String, default: String): String {
        return configMap[key]?.toString() ?: default
    }

    fun getDouble(key: String, default: Double): Double {
        val v = configMap[key]
        return if (null != v) {
            app.util4.AppUtils.parseDoubleOrDefault(v.toString(), default)
        } else {
            default
        }
    }

    /**
     * Parsed as a double and then truncated toward zero, so "2.9" gives 2 and "-2.9" gives -2.
     */
    fun getInt(key: String, default: Int): Int {
        val v = configMap[key]
        return if (null != v) {
            app.util4.AppUtils.parseDoubleOrDefault(v.toString(), default.toDouble()).toInt()
        } else {
            default
        }
    }

    /**
     * 初始化云游戏百宝箱客户端的开关和配置
     *
     */
    fun pullClientConfig(
        context: Context, timeout: Long = 15L, hasPullConfigCallback: (() -> Unit)? = null
    ) {
        Logger.debug("box pullClientConfig begin, BOX_URL = $BOX_URL")
        if (enabled) {
            hasPullConfigCallback?.invoke()
        }

        // If the persisted JSON yields a map, it replaces configMap, so getters serve the last
        // saved values until the network answers.
        JsonUtils.fromJsonMap<Any>(SPUtils.getSharedPreferences().getString(CLOUD_BOX_CLIENT_CONFIG, ""))?.apply {
            configMap = this
        }
        // Shared by all callback branches. Each branch adds a box_result entry before dispatching
        // it to the H5 log reporter.
        val kibanaDatas = hashMapOf<String, Any>(
            "http_info" to "box url:" + BOX_URL,
            "module_name" to "http"
        )
        val request = Request.Builder()
            .url(BOX_URL)
            .build()
        // A fresh client is built per pull, with the timeout applied to both connect and read in
        // seconds. The default is 15 seconds.
        okhttp3.OkHttpClient().newBuilder()
            .connectTimeout(timeout, TimeUnit.SECONDS)
            .readTimeout(timeout, TimeUnit.SECONDS)
            .build().newCall(request).enqueue(object : okhttp3.Callback {
                // Runs on OkHttp's thread. configMap keeps the cached values, and the callback is
                // moved to the main thread.
                override fun onFailure(call: okhttp3.Call, e: IOException) {
                    Logger.warn("boxConfigs:$e")
                    kibanaDatas["box_result"] = "error is ${e.message}"
                    H5LogReporter.getInstance().dispatch(kibanaDatas)
                    configLiveData.postValue(false)
                    getMainHandler().post {
                        hasPullConfigCallback?.invoke()
                    }
                }

                override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {

                    if (response != null && response.isSuccessful) {
                        // string() reads the whole body and closes the response, so this branch
                        // needs no explicit close.
                        val body = response.body?.string()
                        if (body != null) {
                            try {
                                // The expected shape is {"data":{"vals":{...}}}. A missing key or
                                // invalid JSON throws and leaves configMap unchanged.
                                val dataJson = JSONObject(body).getJSONObject("data")
                                val vals = dataJson.getJSONObject("vals")
                                configMap = DeviceUtils2.toMap(vals)
                            } catch (e: Exception) {
                                // an unparsable response keeps the previous config
                            }
                            // Runs even when parsing failed, in which case the previous map is
                            // written back unchanged.
                            SPUtils.getSharedPreferences().putString(CLOUD_BOX_CLIENT_CONFIG, JsonUtils.toJson(configMap))
                            configLiveData.postValue(true)
                            Logger.warn("boxConfigs:$body" + "," + configMap)

                            kibanaDatas["box_result"] = "response success, box config is $configMap"
                            H5LogReporter.getInstance().dispatch(kibanaDatas)
                            // Posted to the main handler, so the callback always runs on the main
                            // thread, whichever branch is taken.
                            getMainHandler().post {
                                hasPullConfigCallback?.invoke()
                            }
                        } else {
                            Logger.warn("boxConfigs:body null")
                            configLiveData.postValue(false)
                            getMainHandler().post {
                                hasPullConfigCallback?.invoke()
                            }
                        }
                    } else {
                        Logger.warn("boxConfigs: null")
                        kibanaDatas["box_result"] = "response is not success, http code is ${response?.code}"
                        // The body is not consumed on this path, so the response is closed here to
                        // release the connection.
                        response?.close()
                        H5LogReporter.getInstance().dispatch(kibanaDatas)
                        configLiveData.postValue(false)
                        getMainHandler().post {
                            hasPullConfigCallback?.invoke()
                        }
                    }
                }
            })

        // Called right after the request is queued, without waiting for the box result.
        CgBox.pullClientConfig(context)

    }
}
