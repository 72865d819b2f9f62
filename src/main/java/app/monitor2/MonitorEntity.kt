/*
 * Turns one event's fields into a JSON string, stamped with device and app details and two
 * formatted timestamps.
 */
package app.monitor2

import activitytrack.DeviceInfo2
import activitytrack.ActivityTracker
import aerial.log.LoggerProvider
import org.json.JSONObject
import java.util.Date

class MonitorEntity {

    companion object {
        private const val TAG = "MonitorEntity"
    }

    private val env:String by lazy {
        "release"
    }

    /**
     * 将 Map 序列化为 JSON 字符串
     */
    fun toJson(data: Map<String, Any?>?): String {
        // Any exception is logged and yields an empty string instead of propagating.
        return try {
            val rootObject = JSONObject(
                hashMapOf(
                    "record_log_time" to ActivityTracker.slashDateFormat.format(Date()),
                    "client_type" to DeviceInfo2.platformName,
                    "sys_version" to DeviceInfo2.release, // 系统版本
                    "device_id" to DeviceInfo2.deviceId,
                    "device_model" to DeviceInfo2.deviceSummary,
                    "device_name" to "",
                    "bundle_id" to DeviceInfo2.AppInfo.versionName,
                    "env" to env,
                    "@timestamp" to ActivityTracker.isoDateFormat.format(Date())
                )
            ).apply {
                // Caller entries are added after the base fields, so a key such as device_id
                // replaces the base value. putOpt skips null values, which leaves the base entry
                // in place.
                data?.forEach { putOpt(it.key, it.value) }
            }.toString()
            rootObject
        } catch (e: Exception) {
            LoggerProvider.logger.error(TAG, "MonitorEntity to json error", e)
            ""
        }
    }
}
