/*
 * Holds cloud-box key-value settings and lets callers read them as typed values. pullClientConfig
 * first restores the last saved map from shared preferences. If a box URL is configured, it then
 * fetches a fresh map asynchronously, replaces configs, saves it back and reports the outcome
 * through H5LogReporter. The getters read whichever map is current at call time, so reads made
 * before the fetch completes see the cached or empty map.
 */
package com.landaren.zennorio.commonlib.config

import android.content.Context
import app.db.DeviceUtils2
import app.h5log.H5LogReporter
import app.log.Logger
import app.text.RuntimeConfigLoader
import app.util4.AppUtils
import app.util4.JsonUtils
import app.util4.putString
import com.landaren.zennorio.commonlib.utils.SPUtils
import java.io.IOException
import java.net.URLDecoder
import java.util.LinkedHashMap
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

object CgBox {

    /**
     * Shared-preferences key under which the last fetched map is stored as JSON.
     */
    const val CLIENT_CONFIG_KEY = "cloud_cg_box_client_config"
    /**
     * 云游戏盒子key-value
     */
    @Volatile
    var configs: Map<String, Any> = LinkedHashMap()

    /**
     * 获取云游戏盒子url
     */
    val cgBoxUrl: String
        get() {
            return RuntimeConfigLoader.runtimeConfig.appEnv.cgBox
        }

    /**
     * 仅支持boolean字符串
     */
    fun getBoolean(key: String, defValue: Boolean): Boolean {
        // Any present value counts, and its string form must equal "true" exactly, so "TRUE", "1"
        // or "false" all give false; defValue is returned only when the key is absent.
        val value = configs!!.get(key)
        return if (value != null) {
            value.toString() == "true"
        } else {
            defValue
        }
    }

    fun getString(key: String, default: String): String {
        val value = configs!!.get(key)
        return if (value is String) {
            // Only String values are used, and they are URL-decoded, so "a%20b" becomes "a b" and
            // "+" becomes a space. A malformed escape such as "%zz" throws
            // IllegalArgumentException and falls back to default.
            try { URLDecoder.decode(value) ?: default } catch (e: IllegalArgumentException) { default }
        } else {
            default
        }
    }

    fun getDouble(key: String, defValue: Double): Double {
        val value = configs!!.get(key)
        return if (value != null) {
            // Works on the value's string form, so a stored number and a numeric string are
            // handled alike; defValue is passed on as the fallback.
            AppUtils.parseDoubleOrDefault(value.toString(), defValue)
        } else {
            defValue
        }
    }

    fun getFloat(key: String, defValue: Float): Float {
        val value = configs!!.get(key)
        return if (value != null) {
            AppUtils.parseDoubleOrDefault(value.toString(), defValue.toDouble()).toFloat()
        } else {
            defValue
        }
    }

    fun getInt(key: String, defValue: Int): Int {
        val value = configs!!.get(key)
        return if (value != null) {
            // Parsed as a double, then truncated toward zero, so "3.9" gives 3 and "-3.9" gives
            // -3.
            AppUtils.parseDoubleOrDefault(value.toString(), defValue.toDouble()).toInt()
        } else {
            defValue
        }
    }

    fun getStringValue(key: String, default: String): String {
        var value = configs!!.get(key)
        // Unlike getString, any value type is accepted and nothing is decoded, so a stored number
        // comes back as its toString form.
        return value?.toString() ?: default
    }


    /**
     * 拉取客户端相关配置
     */
    fun pullClientConfig(context: Context) {
        Logger.info("CgBox pullClientConfig begin, CG_BOX_URL = $cgBoxUrl")
        // Loads the cached map first so the getters have data even without network; if the cache
        // is empty or cannot be parsed, the current map is kept.
        configs = JsonUtils.fromJsonMap<Any>(SPUtils.getSharedPreferences().getString(CLIENT_CONFIG_KEY, ""))
            ?: configs

        if (cgBoxUrl.isNullOrEmpty()) {
            /**
             * 如果云盒地址未配置，直接使用缓存中的云盒kv
             */
            Logger.info("CgBox pullClientConfig, CG_BOX_URL is empty, use cache")
            // With no URL there is nothing to fetch, and no report is sent.
            return
        }
        // Shared by both callbacks; each one adds box_result before dispatching the map.
        var kibanaDatas = hashMapOf<String, Any>("http_info" to "box url:" + cgBoxUrl, "module_name" to "http")
        val request = Request.Builder().url(cgBoxUrl).build()
        // The call runs on an OkHttp thread, so the callbacks below replace configs off the
        // caller's thread; the field is volatile so readers see the new map.
        val call = OkHttpClient().newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Logger.debug("boxConfigs:$e")
                kibanaDatas.put("box_result", "error is " + e.message)
                H5LogReporter.getInstance().dispatch(kibanaDatas)

            }

            override fun onResponse(call: Call, response: Response) {
                if (response != null && response.isSuccessful) {
                    val result = response.body?.string()
                    // A missing body ends the callback without saving or reporting.
                    if (result == null) {
                        Logger.debug("boxConfigs:body null")
                        return
                    }
                    try {
                        val boxConfigs = JSONObject(result).getJSONObject("data")
                        val kv = boxConfigs.getJSONObject("vals")
                        // Replaces the whole map with data.vals. If data or vals is missing, or
                        // the body is not JSON, the exception is swallowed and the previous map
                        // stays.
                        configs = DeviceUtils2.toMap(kv)
                    } catch (e: Exception) {
                    }
                    // This also runs after a parse failure, so the previous map is written back
                    // and the report below still says success.
                    SPUtils.getSharedPreferences().putString(
                        CLIENT_CONFIG_KEY,
                        JsonUtils.toJson(configs)
                    )

                    Logger.debug("boxConfigs:$result,$configs")
                    kibanaDatas.put("box_result", "response success, box config is " + configs)
                    H5LogReporter.getInstance().dispatch(kibanaDatas)

                    return
                }
                Logger.debug("boxConfigs: null")
                // Non-2xx responses are closed here and reported with their HTTP code.
                response.close()
                kibanaDatas.put(
                    "box_result", "response is not success, http code is ${response.code}"
                )
                H5LogReporter.getInstance().dispatch(kibanaDatas)
            }
        })
    }
}
