/*
 * Turns the current environment into a base host URL. Callers set env, then read host, which
 * returns one of four fixed URLs and falls back to the dev URL, with an error log, for any other
 * value.
 */
package deviceid

import android.util.Log
import com.landaren.platform.sdk.devicefp.Env
import device.info.FingerprintHostConfig

object CnHostProvider : FingerprintHostConfig {
    const val DEV_URL = "https://dev-data.example"
    const val PRE_URL = "https://pre-data.example"
    const val PTS_URL = "https://pts-data.example"
    const val RELEASE_URL = "https://public-data.example"

    /**
     * Starts as DEV; DeviceIdSdk.start overwrites it with config.env through configProvider.
     */
    override var env: Env = Env.DEV

    const val logTag = "CnNetHostLog"

    override val host: String get() {
        return when (env) {
            Env.DEV -> DEV_URL
            Env.PRE -> PRE_URL
            Env.PTS -> PTS_URL
            Env.RELEASE -> RELEASE_URL
            else -> {
                Log.e(logTag, "Unrecognised env: ${env.name}, use dev instead")
                DEV_URL
            }
        }
    }
}
