/*
 * Fetches boolean A/B experiment flags from a remote service. It keeps them in a process-wide map
 * and persists each result in shared preferences, keyed by experiment and device.
 * fetchABTestFromServer reads credentials from a bundled JSON string resource, may swap them for
 * an environment-specific set, signs them with MD5 and posts asynchronously. isEnable reads the
 * map and fills missing names lazily from storage. Storage keys are the experiment name, an
 * underscore and the device id, and each value is a whole config JSON.
 */
package com.torvinor.framework.experimental

import com.torvinor.framework.experimental.entities.ABTestEntity
import com.torvinor.framework.utils.ComboLog
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.MD5Utils
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import app.util2.SharedPrefsHelper
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

object ABTestManager {
    const val SP_NAME = "combo_oversea_abtest_sp"

    /**
     * Maps experiment name to flag for the process lifetime. Once a name is present, neither
     * isEnable nor the fetch callback replaces it.
     */
    val data: ConcurrentHashMap<String, Any> = ConcurrentHashMap()

    // 从ABTest平台获取AB实验的结果并缓存到本地
    fun fetchABTestFromServer(experimentName: String, uid: String) {
        var scene_id: String = ""
        var app_key: String = ""
        var experiment_id: String = ""
        var app_id: String = ""
        try {
            // get from settings first
            val context = ComboApplication.getContext() ?: return
            // getIdentifier returns 0 when the resource is absent, so getString throws and the
            // catch below ends the fetch before any request.
            val id = context.resources.getIdentifier(
                "abtest_oversea_config_json",
                "string",
                context.packageName
            )
            val config = context.resources.getString(id)
            if (config.isEmpty()) return
            val configJson = JSONObject(config)
            val data = configJson.optJSONObject(experimentName)
            app_id = data?.optString("app_id") ?: ""
            app_key = data?.optString("app_key") ?: ""
            experiment_id = data?.optString("experiment_id") ?: ""
            scene_id = data?.optString("scene_id") ?: ""
            // Each extraEnv item may list enable_envs. The first item whose list contains the
            // current environment's string form replaces all four defaults.
            val extras = data?.optJSONArray("extraEnv")
            if (extras != null && extras.length() > 0) {
                var useEnv = false
                for (i in 0 until extras.length()) {
                    val extraData = extras.optJSONObject(i)
                    val envs = extraData.optJSONArray("enable_envs")
                    if (envs != null && envs.length() > 0) {
                        for (k in 0 until envs.length()) {
                            if (envs.optString(k) == ConfigCenter.currentConfig().env.toString()) {
                                useEnv = true
                                break
                            }
                        }
                    }
                    if (!useEnv) {
                        continue
                    }
                    app_id = extraData.optString("app_id") ?: ""
                    app_key = extraData.optString("app_key") ?: ""
                    experiment_id = extraData.optString("experiment_id") ?: ""
                    scene_id = extraData.optString("scene_id") ?: ""
                    break
                }
            }

        } catch (e: Throwable) {
            ComboLog.e("fetchABTestFromServer, assemble data error")
            return
        }
        try {
            // The app key and experiment id travel only inside this hash. Field order and
            // separators are part of the signed string, so changing either changes app_sign.
            val md5Str = "experiment_id=$experiment_id&scene_id=$scene_id&uid=$uid&key=$app_key"
            val appSign = MD5Utils.toMD5(md5Str)
            val testParams = hashMapOf(
                "app_id" to app_id,
                "app_sign" to appSign,
                "uid" to uid,
                "scene_id" to scene_id
            )
            ComboLog.d("startABTestRequest params = $testParams")
            // The endpoint is looked up by the id abtestUrl and the request is enqueued, so this
            // method returns before any result is stored.
            val task = ComboNetClient.default().requestWithUrlId("abtestUrl")
                .withRequestConfig { it.post(testParams) }
            task.enqueue(object : ComboResponseCallback<List<ABTestEntity>>() {
                override fun onSuccess(data: List<ABTestEntity>?) {
                    try {
                        ComboLog.d("startABTestRequest onSuccess $data")
                        if (null != data) {
                            for (bean in data.filterNotNull()) {
                                // Each entity's configs is re-parsed as JSON, and only entities
                                // holding a key equal to experimentName are used. getBoolean
                                // throws on a non-boolean value; the catch logs it and skips the
                                // remaining entities.
                                val configStr = bean.configs.toString()
                                val configJson = JSONObject(configStr)
                                if (configJson.has(experimentName)) {
                                    // A value already in the map beats the server result, while
                                    // storage is overwritten every time. The new value is seen
                                    // only when the map is next filled from storage.
                                    if (!this@ABTestManager.data.containsKey(experimentName)) {
                                        this@ABTestManager.data[experimentName] =
                                            configJson.getBoolean(experimentName)
                                    }
                                    this@ABTestManager.saveABTestToStorage(
                                        experimentName,
                                        SDKInfo.deviceId(),
                                        bean.configs.toString()
                                    )
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        ComboLog.e("fetchABTestFromServer, parse data error")
                    }
                }

                override fun onFailure(errCode: Int, t: Throwable) {
                    ComboLog.d("startABTestRequest onFailure errCode = $errCode", t)
                }
            })
        } catch (e: Throwable) {
            ComboLog.e("fetchABTestFromServer, assemble data error")
            return
        }
    }

    /**
     * A missing or unreadable cache stores and returns false, so fallback is returned only when
     * this lookup throws.
     */
    fun isEnable(experimentName: String, fallback: Boolean = false): Boolean {
        try {
            if (!data.containsKey(experimentName)) {
                data[experimentName] = loadABTestStorage(experimentName, SDKInfo.deviceId())
            }
            return data[experimentName] == true
        } catch (e: Throwable) {
            return fallback
        }
    }

    fun loadABTestStorage(experimentName: String, deviceId: String): Boolean {
        try {
            val context = ComboApplication.getContext() ?: return false
            // For example, experiment passportWebV2 on device d1 reads key passportWebV2_d1, the
            // same key saveABTestToStorage writes.
            val cacheJsonString = SharedPrefsHelper.getString3(context, SP_NAME, experimentName + "_" + deviceId)
            if (cacheJsonString.isNullOrEmpty()) return false
            // The stored string is one entity's full configs JSON, so only the field named after
            // the experiment is read, and an absent field gives false.
            val result = JSONObject(cacheJsonString).optBoolean(experimentName)
            ComboLog.d("loadABTestStorage. $experimentName: $result")
            return result
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            ComboLog.d("loadABTestStorage error", e)
        }
        return false
    }

    /**
     * Overwrites any earlier entry for the same experiment and device, and does nothing when no
     * application context is available.
     */
    fun saveABTestToStorage(experimentName: String, deviceId: String, configStr: String) {
        val context = ComboApplication.getContext() ?: return
        SharedPrefsHelper.putString3(context, SP_NAME, experimentName + "_" + deviceId, configStr)
        ComboLog.d("saveABTestResultToLocalCache. configStr: $configStr")
    }

}
