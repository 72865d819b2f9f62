/*
 * Public contract for the fingerprint manager: setup, start, reading the value and change
 * listeners.
 */
package device.info

import android.content.Context

interface DeviceFingerprintManager {

    fun removeListener(listener: FingerprintChangeListener)
    fun getFingerprint(): String
    fun addListener(listener: FingerprintChangeListener)
    fun start(config: FingerprintConfig)
    fun setLogger(logger: FingerprintLogger?)
    fun init(context: Context)

}
