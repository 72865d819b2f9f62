/*
 * Provides a per-install device identifier and a JSON-to-map helper. getDeviceId keeps a UUID both
 * in memory and in shared preferences, so later calls and later app runs return the same string.
 * The UUID comes from ANDROID_ID when one is usable, and otherwise from the device model, OS
 * release and current time. toMap copies a JSON object's top-level entries in key order.
 */
package app.db

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.LinkedHashMap
import java.util.UUID

object DeviceUtils2 {

private const val PREFS_NAME = "kibana_device_sp.xml"
private const val DEVICE_ID_KEY = "device_id"
private var deviceUuid: UUID? = null
fun getDeviceId(context: Context):String {
    if (deviceUuid == null) {
        // Locks on the String class object. The second null check inside the lock stops two
        // threads from both generating and storing an id.
        synchronized("getDeviceId".javaClass) {
            if (deviceUuid == null) {
                val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, 0)
                val id = prefs.getString(DEVICE_ID_KEY, null)
                if (id != null) {
                    deviceUuid = UUID.fromString(id)
                } else {
                    val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                    try {
                        // An empty ANDROID_ID, or one equal to this listed value, falls back to a
                        // time-based seed. That id differs each time it is generated and stays
                        // stable only because it is saved below.
                        deviceUuid = if (!TextUtils.isEmpty(androidId) && "9774d56d682e549c" != androidId) {
                            // nameUUIDFromBytes is deterministic, so the same ANDROID_ID always
                            // yields the same UUID.
                            UUID.nameUUIDFromBytes(androidId.toByteArray(charset("utf8")))
                        } else {
                            val deviceId = (Build.MODEL + Build.VERSION.RELEASE
                                    + System.currentTimeMillis())
                            UUID.nameUUIDFromBytes(deviceId.toByteArray(charset("utf8")))
                        }
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }
                    // Saving the id means the time-based fallback is created once per install's
                    // preferences, not once per process.
                    prefs.edit().putString(DEVICE_ID_KEY, deviceUuid.toString()).apply()
                }
            }
        }
    }
    return deviceUuid.toString()
}
fun toMap(jsonObject: JSONObject): Map<String, Any> {
    val result: MutableMap<String, Any> = LinkedHashMap()
    val keys: Iterator<String> = jsonObject.keys()
    while (keys.hasNext()) {
        val key = keys.next()
        // Values are kept exactly as opt returns them, so nested objects and arrays stay
        // JSONObject or JSONArray instead of becoming maps.
        val value: Any = jsonObject.opt(key)
        result[key] = value
    }
    return result
}
}
