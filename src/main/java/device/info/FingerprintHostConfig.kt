/*
 * Supplies the request host; env is written by start before the host is read.
 */
package device.info

import com.landaren.platform.sdk.devicefp.Env

interface FingerprintHostConfig {
    var env: Env
    val host: String
}
