/*
 * Fluent builder for FingerprintConfig, where each setter returns the same instance for chaining.
 * appName is fixed at construction and every other field has a default.
 */
package device.info

import com.landaren.platform.sdk.devicefp.Env

class FingerprintConfigBuilder(private val appName: String) {

    var deviceId: String = ""
        private set
    var platform: String = "2"
        private set
    var env: Env = Env.RELEASE
        private set
    /**
     * Unlike the data class, this defaults to an empty string rather than null. An empty
     * sourceDeviceId is still left out of the request, because the requester checks isNullOrEmpty,
     * and an empty sdkVersion ends up as empty extraInfo.
     */
    var sourceDeviceId: String? = ""
        private set
    var sdkVersion: String? = ""
        private set

    fun setDeviceId(deviceId: String): FingerprintConfigBuilder {
        this.deviceId = deviceId
        return this
    }

    fun setPlatform(platform: String): FingerprintConfigBuilder {
        this.platform = platform
        return this
    }

    fun setEnv(env: Env): FingerprintConfigBuilder {
        this.env = env
        return this
    }

    fun setSourceDeviceId(sourceDeviceId: String?): FingerprintConfigBuilder {
        this.sourceDeviceId = sourceDeviceId
        return this
    }

    fun setSdkVersion(sdkVersion: String?): FingerprintConfigBuilder {
        this.sdkVersion = sdkVersion
        return this
    }

    fun build(): FingerprintConfig {
        return FingerprintConfig(
            appName = appName,
            deviceId = deviceId,
            platform = platform,
            env = env,
            sourceDeviceId = sourceDeviceId,
            sdkVersion = sdkVersion
        )
    }
}
