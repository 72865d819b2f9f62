/*
 * Gathers device facts from DeviceInfo2 into a map that BaseEvent puts under its DeviceInfo key.
 */
package analytics.report

import activitytrack.DeviceInfo2

class DeviceInfoProvider {
    /**
     * needDeviceName defaults to true, and BaseEvent calls this with no argument, so its payload
     * includes the Bluetooth name.
     */
    fun buildDeviceInfo(needDeviceName: Boolean = true): Map<String, Any> = mapOf(
        PLATFORM_KEY to "Android",
        DEVICE_MODEL_KEY to DeviceInfo2.deviceSummary,
        BRAND_KEY to DeviceInfo2.brand,
        SYSTEM_VERSION_KEY to "Android ${DeviceInfo2.release},level ${DeviceInfo2.sdkVersion}",
        CPU_ARCHITECTURE_KEY to DeviceInfo2.abi,
        ROM_KEY to DeviceInfo2.romName,
        IS_ROOT_KEY to DeviceInfo2.isRooted,
        DEVICE_ID_KEY to DeviceInfo2.deviceId,
        DEVICE_NAME_KEY to if (needDeviceName) DeviceInfo2.bluetoothName else ""
    )

    companion object {
        const val PLATFORM_KEY = "Platform"
        const val DEVICE_MODEL_KEY = "DeviceModel"
        const val BRAND_KEY = "Brand"
        const val DEVICE_NAME_KEY = "DeviceName"
        const val SYSTEM_VERSION_KEY = "SystemVersion"
        const val CPU_ARCHITECTURE_KEY = "CPUArchitecture"
        const val ROM_KEY = "Rom"
        const val IS_ROOT_KEY = "IsRoot"
        const val DEVICE_ID_KEY = "DeviceId"
    }
}
