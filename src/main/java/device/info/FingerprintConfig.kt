/*
 * Immutable settings passed to start. The custom toString prints every field under the name
 * Config.
 */
package device.info

import com.landaren.platform.sdk.devicefp.Env

data class FingerprintConfig(
    val appName: String,
    val deviceId: String,
    val platform: String,
    val env: Env,
    val sourceDeviceId: String? = null,
    val sdkVersion: String? = null
){
    override fun toString(): String {
        return "Config(appName=$appName, deviceId=$deviceId, platform=$platform, env=$env, sourceDeviceId=$sourceDeviceId, sdkVersion=$sdkVersion)"
    }
}
