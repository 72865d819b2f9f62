/*
 * Global slot for the optional logger; calls are skipped while it is null.
 */
package device.info

object FingerprintLogHolder {
    var logger: FingerprintLogger? = null
}
