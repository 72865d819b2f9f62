/*
 * Receives event, result and message strings from the fingerprint flow.
 */
package device.info

interface FingerprintLogger {
    fun log(event: String, result: String, msg: String)
}
