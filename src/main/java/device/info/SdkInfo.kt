/*
 * Holds the SDK version string as a compile-time constant.
 */
package device.info

object SdkInfo {
    const val VERSION = "1.5.1"
}
