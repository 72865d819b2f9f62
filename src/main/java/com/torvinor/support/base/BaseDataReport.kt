/*
 * Collects a snapshot of device and app information into a map keyed by the string constants in
 * ConstantKey, for reporting. Values come from DeviceUtils and ApkUtils calls made each time
 * getBaseData runs, so nothing is cached between calls. The class has a private constructor and is
 * reached through a lazily created, thread-shared instance guarded by double-checked locking.
 */
package com.torvinor.support.base

import android.content.Context
import com.torvinor.support.base.utils.ApkUtils
import com.torvinor.support.base.utils.DeviceUtils

class BaseDataReport private constructor() {
    /**
     * Key names as they appear in the returned map; changing a string value changes what the
     * receiver sees, while renaming a constant alone does not.
     */
    class ConstantKey {
        companion object {
            const val KEY_RESOLUTION_X: String = "resolution_x"
            const val KEY_RESOLUTION_Y: String = "resolution_y"
            const val KEY_PHONE_CHIP_INFO: String = "phone_chip_info"
            const val KEY_BATTERY_STATUS: String = "battery_status"
            const val KEY_CHARGE_STATUS: String = "charge_status"
            const val KEY_TOTAL_TIME: String = "total_time"
            const val KEY_SCREEN_BRIGHTNESS: String = "screen_brightness"
            const val KEY_ANDROID_ID: String = "android_id"
            const val KEY_RAM_CAPACITY: String = "ram_capacity"
            const val KEY_RAM_REMAIN: String = "ram_remain"
            const val KEY_ROM_CAPACITY: String = "rom_capacity"
            const val KEY_ROM_REMAIN: String = "rom_remain"
            const val KEY_VOLUME: String = "volume"
            const val KEY_OS_FONT_SCALE: String = "os_font_scale"
            const val KEY_WMAC: String = "wmac"
            const val KEY_PACKAGE: String = "package"
            const val KEY_PROJECT_NAME: String = "project_name"
            const val KEY_APP_USE_LOCAL_DAYS: String = "app_use_local_days"
            const val KEY_NETWORK_TYPE: String = "network_type"
            const val KEY_MOBILE_OPERATORS: String = "mobile_operators"
            const val KEY_ANDROID_API_LEVEL: String = "android_api_level"
            const val KEY_IS_ROOT: String = "is_root"
            const val KEY_DEBUG_STATUS: String = "debug_status"
            const val KEY_PROXY_STATUS: String = "proxy_status"
            const val KEY_EMULATOR_STATUS: String = "emulator_status"
            const val KEY_XPOSED_STATUS: String = "xposed_status"
            const val KEY_PHONE_MANUFACTURER: String = "phone_manufacturer"
            const val KEY_DEVICE_MODEL: String = "device_model"
            const val KEY_PHONE_BRAND: String = "phone_brand"
            const val KEY_OS: String = "os"
            const val KEY_OS_VERSION: String = "os_version"
            const val KEY_VERSION_CODE: String = "version_code"
            const val KEY_ORIGIN_VERSION_NAME: String = "origin_version_name"
        }
    }

    /**
     * Builds a fresh HashMap on every call, so callers may modify it freely; entries may hold null
     * because values are typed Any?, and iteration order follows hashing, not the order written
     * here.
     */
    fun getBaseData(context: Context): HashMap<String, Any?> {
        // Each getter runs in the order listed, on the calling thread; any one that throws aborts
        // the whole map, as nothing here catches exceptions. The os key is always the literal
        // Android.
        return hashMapOf(
            ConstantKey.KEY_RESOLUTION_X to DeviceUtils.getScreenResolutionX(
                context
            ),
            ConstantKey.KEY_RESOLUTION_Y to DeviceUtils.getScreenResolutionY(
                context
            ),
            ConstantKey.KEY_PHONE_CHIP_INFO to DeviceUtils.getCpuModel(),
            ConstantKey.KEY_BATTERY_STATUS to DeviceUtils.getBatteryPercentPowerRemaining(context),
            ConstantKey.KEY_CHARGE_STATUS to DeviceUtils.getBatteryChargingStatus(context),
            ConstantKey.KEY_TOTAL_TIME to DeviceUtils.getBoot2NowTime(),
            ConstantKey.KEY_SCREEN_BRIGHTNESS to DeviceUtils.getBrightness(context),
            ConstantKey.KEY_ANDROID_ID to DeviceUtils.getDeviceID(context),
            ConstantKey.KEY_RAM_CAPACITY to DeviceUtils.getTotalRamSpace(context),
            ConstantKey.KEY_RAM_REMAIN to DeviceUtils.getRamSpaceRemaining(context),
            ConstantKey.KEY_VOLUME to DeviceUtils.getVolumePercent(context),
            ConstantKey.KEY_OS_FONT_SCALE to DeviceUtils.getFontScalePercent(context),
            ConstantKey.KEY_PACKAGE to ApkUtils.getPackageName(context),
            ConstantKey.KEY_PROJECT_NAME to ApkUtils.getAppName(context),
            ConstantKey.KEY_APP_USE_LOCAL_DAYS to DeviceUtils.getUsingDay(context),
            ConstantKey.KEY_NETWORK_TYPE to DeviceUtils.getNetworkType(context),
            ConstantKey.KEY_MOBILE_OPERATORS to DeviceUtils.getOperatorType(context),
            ConstantKey.KEY_ANDROID_API_LEVEL to DeviceUtils.getApiLevel(),
            ConstantKey.KEY_IS_ROOT to DeviceUtils.isRooted(context),
            ConstantKey.KEY_DEBUG_STATUS to DeviceUtils.hasOpenDebugMode(context),
            ConstantKey.KEY_PROXY_STATUS to DeviceUtils.isProxy(),
            ConstantKey.KEY_EMULATOR_STATUS to DeviceUtils.isEmulator(context),
            ConstantKey.KEY_XPOSED_STATUS to DeviceUtils.hasOpenXposed(),
            ConstantKey.KEY_PHONE_BRAND to DeviceUtils.getDeviceBrand(),
            ConstantKey.KEY_PHONE_MANUFACTURER to DeviceUtils.getDeviceManufacturer(),
            ConstantKey.KEY_DEVICE_MODEL to DeviceUtils.getDeviceProduct(),
            ConstantKey.KEY_OS to "Android",
            ConstantKey.KEY_OS_VERSION to DeviceUtils.getApiLevel(),
            ConstantKey.KEY_VERSION_CODE to ApkUtils.getVersionCode(context),
            ConstantKey.KEY_ORIGIN_VERSION_NAME to ApkUtils.getVersionName(context)
        )
    }

    companion object {
        /**
         * Returns the shared instance, creating it on the first call; later calls return the
         * stored value without locking.
         */
        val instance: BaseDataReport
            get() {
                // Reading the volatile field once into a local keeps the fast path to a single
                // read when the instance already exists.
                var tmpInstance = INSTANCE
                if (tmpInstance == null) {
                    synchronized(this) {
                        // Re-read under the lock, because another thread may have created the
                        // instance between the first check and acquiring the lock; without this,
                        // two instances could be built.
                        tmpInstance = INSTANCE
                        if (tmpInstance == null) {
                            tmpInstance = BaseDataReport()
                            INSTANCE = tmpInstance
                        }
                    }
                }
                // Non-null here, since both branches either found or assigned an instance.
                return tmpInstance!!
            }

        /**
         * Volatile so a thread that sees a non-null value also sees the fully constructed object.
         */
        @Volatile
        var INSTANCE: BaseDataReport? = null
    }
}
