/*
 * Callback receiving each newly assigned fingerprint value.
 */
package device.info

fun interface FingerprintChangeListener {
    fun onDeviceFingerprintChange(fp: String)
}
