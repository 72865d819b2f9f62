/*
 * Sends the two HTTP calls of the flow through NetEngine. requestExtList fetches the names of
 * extra properties, and requestFingerprint posts device data plus those properties to obtain a
 * fingerprint. The fingerprint request is built on a newly started thread. Its results are handed
 * back on the main thread through a Handler, so callers' callbacks run there.
 */
package device.info

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.landaren.platform.sdk.devicefp.NetEngine
import com.landaren.platform.sdk.devicefp.bean.ConfigInfo
import org.json.JSONObject

object FingerprintRequester {
    /**
     * Overwritten by fetchExtProperties with config.sdkVersion, or an empty string, on every
     * start.
     */
    var extraInfo: String = ""

    fun requestFingerprint(
        context: Context,
        host: String,
        deviceId: String,
        sourceDeviceId: String?,
        devicefp: String,
        seedId: String,
        seedTime: String,
        platform: String,
        appName: String,
        extProperties: ArrayList<String>,
        requireParams: CommonRequiredParams,
        callback: NetEngine.Callback<String>
    ) {
        // Created on the calling thread but bound to the main looper, so callbacks reach the main
        // thread even though the work runs on the new thread.
        val handler = Handler(Looper.getMainLooper())
        Thread {
            postFingerprintRequest(
                requireParams,
                context,
                extProperties,
                sourceDeviceId,
                host,
                deviceId,
                seedId,
                seedTime,
                platform,
                devicefp,
                appName,
                handler,
                callback
            )
        }.start()
    }

    private fun postFingerprintRequest(
        requireParams: CommonRequiredParams,
        context: Context,
        extProperties: ArrayList<String>,
        sourceDeviceId: String?,
        host: String,
        deviceId: String,
        seedId: String,
        seedTime: String,
        platform: String,
        devicefp: String,
        appName: String,
        handler: Handler,
        callback: NetEngine.Callback<String>
    ) {

        // Property collection runs on the background thread, so any slow work inside
        // collectProperties stays off the main thread.
        val properties = requireParams.collectProperties(context, extProperties)
        val devicefpParamsIns = JSONObject().apply {
            put("device_id", deviceId)
            put("seed_id", seedId)
            put("seed_time", seedTime)
            put("platform", platform)
            put("device_fp", devicefp)
            put("app_name", appName)
            // ext_fields is sent as a string holding JSON, not as a nested object.
            put("ext_fields", JSONObject(properties).toString())
        }

        // bbs_device_id is added only when sourceDeviceId is non-null and non-empty.
        if (!sourceDeviceId.isNullOrEmpty()) {
            devicefpParamsIns.put("bbs_device_id", sourceDeviceId)
        }

        FingerprintLogHolder.logger?.log("get_fp_start", "", devicefpParamsIns.toString())

        val devicefpUrl = host + "/device-fp/api/getFp"

        NetEngine.instance.post(devicefpUrl,
            devicefpParamsIns,
            object : NetEngine.Callback<String> {
                override fun onSuccess(response: String) {
                    // Both outcomes are reposted to the main looper before the caller's callback
                    // runs.
                    handler.post(Runnable { callback.onSuccess(response) })
                }

                override fun onFailure(exception: Exception) {
                    handler.post(Runnable { callback.onFailure(exception) })
                }
            },
            object : NetEngine.Converter<JSONObject, String> {
                override fun parseResponse(response: String): String {
                    val json = JSONObject(response)
                    // A missing device_fp key gives an empty string, which the manager treats as a
                    // failed result.
                    return json.optString("device_fp")
                }

                override fun serializeRequest(request: JSONObject): String {
                    return request.toString()
                }
            })
    }

    fun requestExtList(
        host: String, platform: String, callback: NetEngine.Callback<ConfigInfo>
    ) {
        // Sent with an empty request body; the platform goes in the query string exactly as given.
        NetEngine.instance.get(
            "$host/device-fp/api/getExtList?platform=$platform",
            "",
            callback,
            ExtListParser()
        )
    }

    class ExtListParser : NetEngine.Converter<String, ConfigInfo> {

        override fun parseResponse(response: String): ConfigInfo {
            val config = ConfigInfo()
            val json = JSONObject(response)
            // A missing ext_list leaves propertiesList empty rather than failing.
            val jsonArray = json.optJSONArray("ext_list")
            jsonArray?.apply {
                val len = length()
                for (i in 0 until len) {
                    config.propertiesList.add(getString(i))
                }
            }
            return config
        }

        override fun serializeRequest(request: String): String {
            return ""
        }

    }

}
