/*
 * Collects device facts for reporting: identifiers, root and emulator signals, hardware, battery,
 * screen, network, carrier, memory, storage, volume and usage-day counts. Each method and property
 * accessor first reads the shared nullable m__m. If it is set and isRedirect reports true for that
 * member's fixed index, the member returns the value from invocationDispatch cast to its return
 * type, and its own body is skipped. Device and android IDs are cached in PreferenceTools, the
 * root result is cached in cachedIsRooted, and usage days are kept in SPUtils. Several reads
 * return placeholders such as "Unknown", "other" or "" until BaseInfo.instance.isInit is true, so
 * calling them before that does not touch the system services.
 */
package com.torvinor.support.base.utils

import android.app.ActivityManager
import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.SystemClock
import android.os.storage.StorageManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager

import com.torvinor.support.base.BaseInfo
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.hotfix.runtime.patch.RuntimeDirector

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale

object DeviceUtils {
    /**
     * Read by every member below; while it is null, each member runs its own body. Each member
     * tests a different integer index, from 0 through 40, so a new member needs an index no other
     * member uses.
     */
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * Preference key under which getDeviceID stores the ID it generates once; renaming it makes
     * existing installs generate a new ID.
     */
    val DEVICE_ID_KEY: String = "device_id"
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                runtimeDirector.invocationDispatch(0, this, arrayOfNulls(0)) as String
            } else field
        }

    /**
     * Preference key for the android ID cached by getAndroidID; once a non-empty value is stored
     * there, it wins over the live setting.
     */
    val ANDROID_ID_KEY: String = "android_id"
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                runtimeDirector.invocationDispatch(1, this, arrayOfNulls(0)) as String
            } else field
        }

    /**
     * Default prefix that getCpuModel matches against the lowercased left side of each
     * /proc/cpuinfo line, so it has to stay lowercase to match anything.
     */
    val CPU_NAME: String = "hardware"
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                runtimeDirector.invocationDispatch(2, this, arrayOfNulls(0)) as String
            } else field
        }

    /**
     * 缓存检测Root状态的结果，-1 表示尚未检测
     */
    var cachedIsRooted = -1
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
                runtimeDirector.invocationDispatch(3, this, arrayOfNulls(0)) as Int
            } else field
        }
        set(value) {
            // isRooted writes only 0 or 1 through this setter; writing -1 makes the next isRooted
            // call run its checks again, and a redirected setter (index 4) leaves the field
            // unchanged.
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
                runtimeDirector.invocationDispatch(4, this, arrayOf(value))
                return
            }
            field = value
        }

    //--------------------------------- Device ROOT Information---------------------------------//

    /**
     * 获取Device 是否Root 0 1
     *
     * @param context Context
     * @return Int
     */
    fun isRooted(context: Context): Int {
        var isRooted: Boolean
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(32)) {
            return runtimeDirector.invocationDispatch(32, this, arrayOf(context)) as Int
        }
        // The first call runs the checks and caches 0 or 1, so later calls in the same process
        // return that value even if the device state changes.
        if (cachedIsRooted != -1) return cachedIsRooted
        // The emulator flag suppresses the test-keys check and the su-binary check, but not the
        // Superuser file check below.
        val emulatorByGoogle = isEmulatorByGoogle(context)
        val tags = Build.TAGS
        // For example, on a device whose Build.TAGS contains "test-keys" and which is not flagged
        // as an emulator, the result is 1 and no file is examined; a null TAGS skips this check.
        isRooted = !emulatorByGoogle && tags != null && tags.contains("test-keys")
        if (isRooted) {
            cachedIsRooted = 1
            return 1
        }
        // This file check applies on emulators too, since it ignores emulatorByGoogle.
        isRooted = File("/system/app/Superuser.apk").exists()
        if (isRooted) {
            cachedIsRooted = 1
            return 1
        }
        val file = File("/system/xbin/su")
        if (!emulatorByGoogle && file.exists()) {
            cachedIsRooted = 1
            return 1
        }
        // Reached only when none of the three checks matched; the cached 0 stops later calls from
        // repeating the file lookups.
        cachedIsRooted = 0
        return 0
    }

    /**
     * 判断是否为google设备
     *
     * @param context Context
     * @return Boolean
     */
    private fun isEmulatorByGoogle(context: Context): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(33)) {
            return runtimeDirector.invocationDispatch(33, this, arrayOf(context)) as Boolean
        }
        // Calls getAndroidID with allowInvalid false, so it can write "Unknown" or the live ID
        // into preferences as a side effect. The result is true when Build.PRODUCT equals either
        // of the two literals or the returned ID is null.
        val androidid = getAndroidID(context)
        val product = Build.PRODUCT
        return "sdk" == product || "google_sdk" == product || androidid == null
    }

    /**
     * 获取全局追加的设备id
     * 无有效 android id 时由机型、系统版本和时间戳生成
     *
     * @return String
     */
    fun getDeviceID(context: Context): String {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(37)) {
            return runtimeDirector.invocationDispatch(37, this, arrayOf(context)) as String
        }
        // The stored value is read first on every path, so an ID saved once stays the same for the
        // life of the preferences.
        val key = DEVICE_ID_KEY
        var deviceId: String? = PreferenceTools.getString(context, key)
        if (BaseInfo.instance.isInit) {
            // A new ID is generated and saved only when init has finished and nothing non-empty is
            // stored yet.
            if (TextUtils.isEmpty(deviceId)) {
                // Passing true means an unreadable setting yields "" rather than "Unknown", so
                // androidIdCheck rejects it and the fallback below is used.
                val androidID = getAndroidID(context, true)
                deviceId = if (androidIdCheck(androidID)) {
                    androidID
                } else {
                    // Fallback built by plain concatenation: a model "ABC", a release "13" and a
                    // millisecond time of 123 give "ABC13123".
                    getDeviceModel() + getDeviceVersion() + System.currentTimeMillis()
                }
                PreferenceTools.saveString(context, key, deviceId)
            }
        } else {
            // Before init nothing is generated or saved; a stored value is still returned,
            // otherwise "".
            if (deviceId == null) {
                deviceId = ""
            }
        }
        return deviceId!!
    }

    private fun androidIdCheck(androidId: String?): Boolean {
        val runtimeDirector = m__m
        // True only for a non-empty ID that also differs from the one literal rejected here;
        // getDeviceID uses it to choose between the android ID and the generated fallback.
        return if (runtimeDirector != null && runtimeDirector.isRedirect(38)) {
            runtimeDirector.invocationDispatch(38, this, arrayOf(androidId)) as Boolean
        } else !TextUtils.isEmpty(androidId) && "0000000000000000" != androidId
    }

    /**
     * android id
     *
     * @return String
     */
    fun getAndroidID(context: Context, allowInvalid: Boolean = false): String? {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(23)) {
            return runtimeDirector.invocationDispatch(23, this, arrayOf(context, allowInvalid)) as String?
        }
        // Any non-empty cached value is returned as is, whatever allowInvalid is. An earlier call
        // that stored "Unknown" therefore keeps returning "Unknown" to later callers who pass
        // true.
        val key = ANDROID_ID_KEY
        val storedId = PreferenceTools.getString(context, key)
        if (storedId != null && storedId.isNotEmpty()) {
            return storedId
        }
        try {
            // The live setting is read and cached only after init; before that, the method falls
            // through to the placeholder and nothing is saved.
            if (BaseInfo.instance.isInit) {
                var deviceId: String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                // With allowInvalid false an empty setting becomes "Unknown", and that value is
                // saved; with true the empty value is saved and returned as is.
                if (!allowInvalid && TextUtils.isEmpty(deviceId)) {
                    deviceId = "Unknown"
                }
                PreferenceTools.saveString(context, key, deviceId)
                return deviceId
            }
        } catch (e: Exception) {
            LogUtils.d("getAndroidID", e)
        }
        // Reached before init or when reading or saving the setting threw; the result matches the
        // placeholder used above for the same allowInvalid value.
        return if (allowInvalid) {
            ""
        } else "Unknown"
    }

    /**
     * 系统API版本
     *
     * @return Int
     */
    fun getApiLevel(): Int {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(31)) {
            runtimeDirector.invocationDispatch(31, this, arrayOfNulls(0)) as Int
        } else Build.VERSION.SDK_INT
    }

    /**
     * cpu核心数
     *
     * @return Int
     */
    fun getCpuCores(): Int {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(16)) {
            return runtimeDirector.invocationDispatch(16, this, arrayOfNulls(0)) as Int
        }
        // Kept at 1 if the runtime query throws, so callers always get a positive count.
        var cpuCore = 1
        try {
            cpuCore = Runtime.getRuntime().availableProcessors()
        } catch (e: Exception) {
            LogUtils.d("getCpuCores", e)
        }
        return cpuCore
    }

    /**
     * 获取Device cpu型号信息
     * 格式: cpuinfo中的字段|ro.soc.model|Build.HARDWARE
     *
     * @return String
     */
    fun getCpuModel(type: String = CPU_NAME): String? {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(14)) {
            return runtimeDirector.invocationDispatch(14, this, arrayOf(type)) as String?
        }
        var cpuInfoModel: String? = null
        try {
            // Scans /proc/cpuinfo line by line and stops at the first line whose key starts with
            // type. The reader is closed by use, even when reading fails.
            BufferedReader(FileReader("/proc/cpuinfo")).use { localBufferedReader ->
                while (true) {
                    val line = localBufferedReader.readLine() ?: break
                    // Lines are lowercased before they are split, so both the key test and the
                    // returned value are lowercase. "Hardware\t: ABC" becomes the pair
                    // "hardware\t" and "abc", because the split needs a colon followed by
                    // whitespace and keeps at most two parts.
                    val pairs = line.lowercase(Locale.getDefault()).split(":\\s+".toRegex(), limit = 2)
                        .toTypedArray()
                    // startsWith allows trailing tabs or spaces in the key, so "hardware\t"
                    // matches the default type.
                    if (pairs[0].startsWith(type)) {
                        cpuInfoModel = pairs[1]
                        break
                    }
                }
            }
        } catch (e: IOException) {
            LogUtils.d("getCpuModel", e)
        }
        // This source and Build.HARDWARE are read whether or not cpuinfo gave a match.
        val modelFromSystemProperties = getCpuModelFromSystemProperties()
        val hardware = Build.HARDWARE
        val sb = StringBuilder()
        // Each part has any "|" removed and null becomes "", so the result always has exactly
        // three fields. For example, cpuinfo value "abc", an empty soc model and hardware "xyz"
        // give "abc||xyz".
        sb.append(cpuInfoModel?.replace("|","") ?: "").append("|").append(modelFromSystemProperties?.replace("|","") ?: "").append("|").append(hardware?.replace("|","") ?: "")
        return sb.toString()
    }

    private fun getCpuModelFromSystemProperties(): String? {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(15)) {
            return runtimeDirector.invocationDispatch(15, this, arrayOfNulls(0)) as String?
        }
        // Starts as "" so a failed reflective lookup returns "" rather than null.
        var socModel: String? = ""
        try {
            val localCls = Class.forName("android.os.SystemProperties")
            val getMethod = localCls.getDeclaredMethod("get", String::class.java, String::class.java)
            // Calls the hidden two-argument get with "" as its default, so an unset property also
            // yields "".
            socModel = getMethod.invoke(localCls, "ro.soc.model", "") as String
        } catch (e: Exception) {
            LogUtils.d("getCpuModelFromSystemProperties", e)
        }
        return socModel
    }

    /**
     * 设备分辨率
     * 单位px
     *
     * @param context Context
     * @return Int
     */
    fun getScreenResolutionX(context: Context): Int {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            return runtimeDirector.invocationDispatch(5, this, arrayOf(context)) as Int
        }
        // Width comes from the resource display metrics, unlike getScreenResolutionY, which asks
        // the default display for its real metrics.
        return context.resources.displayMetrics.widthPixels
    }

    /**
     * 设备分辨率
     * 单位px
     *
     * @param context Context
     * @return Int
     */
    fun getScreenResolutionY(context: Context): Int {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            return runtimeDirector.invocationDispatch(6, this, arrayOf(context)) as Int
        }
        val dm = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        return if (windowManager != null) {
            // getRealMetrics fills dm with the full physical size of the default display; if no
            // WindowManager is available, the resource metrics are used instead.
            windowManager.defaultDisplay.getRealMetrics(dm)
            dm.heightPixels
        } else {
            context.resources.displayMetrics.heightPixels
        }
    }

    /**
     * 电量
     *
     * @param context Context
     * @return Int
     */
    fun getBatteryPercentPowerRemaining(context: Context): Int {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(18)) {
            return runtimeDirector.invocationDispatch(18, this, arrayOf(context)) as Int
        }
        // The capacity property is read as a percentage; 0 is returned when the battery service is
        // not available.
        val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager?
        return if (batteryManager != null) batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) else 0
    }

    /**
     * 电池状态
     *
     * @param context Context
     * @return Int 0: 充电中(其他方式) 1: 未充电 2: USB充电 3: 交流电或无线充电
     */
    fun getBatteryChargingStatus(context: Context): Int {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(17)) {
            return runtimeDirector.invocationDispatch(17, this, arrayOf(context)) as Int
        }
        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Registering a null receiver does not listen for updates; it only returns the last sticky
        // battery intent, or null if there is none.
        val batteryStatus =
            context.registerReceiver(null, ifilter)
        // A missing intent or extra gives -1, which matches neither charging nor full, so the
        // method returns 1 (not charging).
        val status = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL
        // A full battery counts as charging here, so the plug type still decides the code.
        if (!isCharging) return 1
        val chargePlug = batteryStatus?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) ?: -1
        val acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC
        val wirelessCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS
        val usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB
        // USB is tested first. For example, status CHARGING with the USB plug type gives 2, AC or
        // wireless gives 3, and any other plug type, including -1 when the extra is missing, gives
        // 0.
        return if (usbCharge) {
            2
        } else if (acCharge || wirelessCharge) {
            3
        } else {
            0
        }
    }

    /**
     * 开机时长(秒)
     *
     * @return Long
     */
    fun getBoot2NowTime(): Long {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(19)) {
            runtimeDirector.invocationDispatch(19, this, arrayOfNulls(0)) as Long
        } else {
            // elapsedRealtime includes deep sleep; integer division drops the remainder, so 90,500
            // ms becomes 90 seconds.
            SystemClock.elapsedRealtime() / 1000
        }
    }

    /**
     * 屏幕亮度
     *
     * @param context Context
     * @return Int
     */
    fun getBrightness(context: Context): Int {
        var brightness = 0
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(20)) {
            return runtimeDirector.invocationDispatch(20, this, arrayOf(context)) as Int
        }
        val contentResolver = context.contentResolver
        // If the setting is missing, the exception is swallowed and the initial 0 is returned.
        try {
            brightness =
                Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS)
        } catch (e: Settings.SettingNotFoundException) {
        }
        return brightness
    }

    /**
     * bootloader版本
     * eg: unknown
     *
     * @return String
     */
    fun getDeviceBootLoaderVersion(): String? {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(21)) {
            runtimeDirector.invocationDispatch(21, this, arrayOfNulls(0)) as String?
        } else Build.BOOTLOADER
    }

    /**
     * 获取Device Brand Name
     * eg:xiaomi、huawei
     *
     * @return String
     */

    fun getDeviceBrand(): String {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(10)) {
            return runtimeDirector.invocationDispatch(10, this, arrayOfNulls(0)) as String
        }
        // Null or empty becomes "Unknown", so callers never get an empty brand.
        var brand = Build.BRAND
        if (TextUtils.isEmpty(brand)) {
            brand = "Unknown"
        }
        return brand
    }

    /**
     * 当前设备内部ID
     * eg; s9000-user_9.07.06 top 9.1 1003
     *
     * @return String
     */
    fun getDeviceInternalVersion(): String? {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(22)) {
            runtimeDirector.invocationDispatch(22, this, arrayOfNulls(0)) as String?
        } else Build.DISPLAY
    }

    /**
     * 获取Device Manufacturer
     *
     * @return String
     */
    fun getDeviceManufacturer(): String {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(11)) {
            return runtimeDirector.invocationDispatch(11, this, arrayOfNulls(0)) as String
        }
        var manufacturer = Build.MANUFACTURER
        if (TextUtils.isEmpty(manufacturer)) {
            manufacturer = "Unknown"
        }
        return manufacturer
    }

    /**
     * 获取Device Model
     *
     * @return String
     */
    fun getDeviceModel(): String {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(39)) {
            return runtimeDirector.invocationDispatch(39, this, arrayOfNulls(0)) as String
        }
        // Returned as is, with no "Unknown" fallback, unlike getDeviceProduct, which reads the
        // same field.
        return Build.MODEL
    }

    /**
     * 获取Device Variation
     *
     * @return String
     */
    fun getDeviceProduct(): String {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(12)) {
            return runtimeDirector.invocationDispatch(12, this, arrayOfNulls(0)) as String
        }
        // Reads Build.MODEL, the same value getDeviceModel returns, but replaces null or empty
        // with "Unknown".
        var product = Build.MODEL

        if (TextUtils.isEmpty(product)) {
            product = "Unknown"
        }
        return product
    }

    /**
     * 获取Device Version
     * eg:8
     *
     * @return String
     */
    fun getDeviceVersion(): String {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(13)) {
            runtimeDirector.invocationDispatch(13, this, arrayOfNulls(0)) as String
        } else Build.VERSION.RELEASE
    }

    /**
     * 字体大小
     * eg: 1.0
     *
     * @param context Context
     * @return Float
     */
    fun getFontScalePercent(context: Context): Float {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(29)) {
            runtimeDirector.invocationDispatch(29, this, arrayOf(context)) as Float
        } else context.resources.configuration.fontScale
    }

    // 2G 3G 4G WiFi

    /**
     * 手机当前的网络类型
     * eg: WiFi、2G、3G、4G、5G，其他情况为 other
     *
     * @return String
     */
    fun getNetworkType(context: Context): String {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            return runtimeDirector.invocationDispatch(7, this, arrayOf(context)) as String
        }
        // Default result for every case that does not return early: not initialized, no
        // ConnectivityManager, no connected active network, or no network matched below.
        val netCode = "other"
        if (BaseInfo.instance.isInit) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (connectivityManager != null) {
                val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
                val allNetworks = connectivityManager.allNetworks

                // A disconnected or missing active network yields "other" before any capabilities
                // are read.
                if (activeNetworkInfo == null || !activeNetworkInfo.isConnected) {
                    return netCode
                }
                // Walks every known network, not just the active one, and returns on the first
                // network whose capabilities report WiFi or a cellular subtype listed below;
                // networks with null capabilities are skipped.
                allNetworks.forEach { it: Network? ->
                    val networkCapabilities: NetworkCapabilities? = connectivityManager.getNetworkCapabilities(it)
                    if (networkCapabilities != null) {
                        val hasWifi = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        if (hasWifi) {
                            return "WiFi"
                        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            // The generation comes from the active network's subtype, even though
                            // the transport check is made on the network being looped over. A
                            // cellular subtype not in these lists falls through to the next
                            // network.
                            val subtype = activeNetworkInfo.subtype
                            if (subtype == TelephonyManager.NETWORK_TYPE_1xRTT || subtype == TelephonyManager.NETWORK_TYPE_CDMA || subtype == TelephonyManager.NETWORK_TYPE_EDGE || subtype == TelephonyManager.NETWORK_TYPE_GSM || subtype == TelephonyManager.NETWORK_TYPE_GPRS || subtype == TelephonyManager.NETWORK_TYPE_IDEN) {
                                return "2G"
                            } else if (subtype == TelephonyManager.NETWORK_TYPE_EHRPD || subtype == TelephonyManager.NETWORK_TYPE_EVDO_0 || subtype == TelephonyManager.NETWORK_TYPE_EVDO_A || subtype == TelephonyManager.NETWORK_TYPE_EVDO_B || subtype == TelephonyManager.NETWORK_TYPE_HSDPA || subtype == TelephonyManager.NETWORK_TYPE_HSPA || subtype == TelephonyManager.NETWORK_TYPE_HSPAP || subtype == TelephonyManager.NETWORK_TYPE_HSUPA || subtype == TelephonyManager.NETWORK_TYPE_UMTS || subtype == TelephonyManager.NETWORK_TYPE_TD_SCDMA) {
                                return "3G"
                            } else if (subtype == TelephonyManager.NETWORK_TYPE_LTE || subtype == TelephonyManager.NETWORK_TYPE_IWLAN || subtype == 19) {
                                // 19: LTE_CA
                                return "4G"
                            } else if (subtype == TelephonyManager.NETWORK_TYPE_NR) {
                                return "5G"
                            }
                        }
                    }
                }
            }
        }
        return netCode
    }

    /**
     * 运营商
     * eg:中国移动
     *
     * @param context Context
     * @return String
     */
    fun getOperatorType(context: Context): String {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(30)) {
            return runtimeDirector.invocationDispatch(30, this, arrayOf(context)) as String
        }
        // Stays "Unknown" before init, when the TelephonyManager or SIM operator is missing, and
        // for any operator code not in the three lists.
        var content = "Unknown"
        if (BaseInfo.instance.isInit) {
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            val iNumeric = manager?.simOperator
            if (TextUtils.isEmpty(iNumeric)) {
                return content
            }
            // The exact five-digit codes are matched by string equality into one of three fixed
            // labels.
            if ("46001" == iNumeric || "46006" == iNumeric || "46009" == iNumeric) {
                content = "中国联通"
            } else if ("46000" == iNumeric || "46002" == iNumeric || "46004" == iNumeric || "46007" == iNumeric) {
                content = "中国移动"
            } else if ("46003" == iNumeric || "46005" == iNumeric || "46011" == iNumeric) {
                content = "中国电信"
            }
        }
        return content
    }

    /**
     * 可用RAM空间(单位字节)
     *
     * @param context Context
     * @return Long
     */
    fun getRamSpaceRemaining(context: Context): Long {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(26)) {
            return runtimeDirector.invocationDispatch(26, this, arrayOf(context)) as Long
        }
        try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            val memInfo = ActivityManager.MemoryInfo()
            // availMem is in bytes; -99 is returned when the ActivityManager is missing or the
            // query throws.
            if (am != null) {
                am.getMemoryInfo(memInfo)
                return memInfo.availMem
            }
        } catch (e: Exception) {
            LogUtils.w(e.message ?: "")
        }
        return -99L
    }

    /**
     * 可用ROM空间(单位M)
     *
     * @param context Context
     * @return Long
     */
    fun getRomSpaceRemaining(context: Context): Long {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(25)) {
            return runtimeDirector.invocationDispatch(25, this, arrayOf(context)) as Long
        }
        try {
            // On API 26 and above the result comes only from StorageStatsManager for the default
            // storage UUID, and -99 is returned when that manager is null. The data-directory
            // fallback below runs on older APIs or after any Throwable.
            if (Build.VERSION.SDK_INT >= 26) {
                val defaultUuid = StorageManager.UUID_DEFAULT
                val storageStatsManager =
                    context.getSystemService(StorageStatsManager::class.java)
                return if (storageStatsManager != null) {
                    val availBytes = storageStatsManager.getFreeBytes(defaultUuid)
                    // Bytes to MiB by integer division: 5,368,709,120 bytes gives 5120.
                    availBytes / 1024 / 1024
                } else {
                    -99L
                }
            }
        } catch (e: Throwable) {
            LogUtils.d("getRomSpaceRemaining", e)
        }
        // freeSpace of the data directory, converted with the same two divisions by 1024.
        val path = Environment.getDataDirectory()
        return path.freeSpace / 1024 / 1024
    }

    /**
     * 系统音量
     * eg: 系统音量值
     *
     * @param context Context
     * @return String
     */
    fun getVolumePercent(context: Context): String {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(28)) {
            return runtimeDirector.invocationDispatch(28, this, arrayOf(context)) as String
        }
        val volumePercent = "Unknown"
        val mAudioManager =
            context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        val currentVolume = mAudioManager?.getStreamVolume(
            AudioManager.STREAM_SYSTEM
        )
        // Returns the raw system-stream volume index as text, not a percentage; the method returns
        // "Unknown" only when the AudioManager is missing.
        return if (currentVolume != null) {
            LogUtils.d(" current$currentVolume")
            currentVolume.toString()
        } else {
            volumePercent
        }
    }

    /**
     * RAM空间总共(单位字节)
     */
    fun getTotalRamSpace(context: Context): Long {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(27)) {
            return runtimeDirector.invocationDispatch(27, this, arrayOf(context)) as Long
        }
        try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            val memInfo = ActivityManager.MemoryInfo()
            // totalMem is in bytes, unlike getTotalRomSpace, which reports MiB; -99 signals a
            // missing manager or an exception.
            if (am != null) {
                am.getMemoryInfo(memInfo)
                return memInfo.totalMem
            }
        } catch (e: Exception) {
            LogUtils.w(e.message ?: "")
        }
        return -99L
    }

    /**
     * ROM空间总共(单位M)
     *
     * @param context Context
     * @return Long
     */
    fun getTotalRomSpace(context: Context): Long {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(24)) {
            return runtimeDirector.invocationDispatch(24, this, arrayOf(context)) as Long
        }
        try {
            // Same flow as getRomSpaceRemaining: on API 26 and above a null manager gives -99, and
            // any Throwable falls back to totalSpace of the data directory.
            if (Build.VERSION.SDK_INT >= 26) {
                val defaultUuid = StorageManager.UUID_DEFAULT
                val storageStatsManager =
                    context.getSystemService(StorageStatsManager::class.java)
                val totalBytes = storageStatsManager?.getTotalBytes(defaultUuid)
                return if (totalBytes != null) {
                    totalBytes / 1024 / 1024
                } else {
                    -99L
                }
            }
        } catch (e: Throwable) {
            LogUtils.d("getTotalRomSpace", e)
        }
        val path = Environment.getDataDirectory()
        return path.totalSpace / 1024 / 1024
    }

    /**
     * eg userName: device-name
     */
    fun getUserName(context: Context): String {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(40)) {
            return runtimeDirector.invocationDispatch(40, this, arrayOf(context)) as String
        }
        // Before init the settings are not read.
        if (!BaseInfo.instance.isInit) {
            return "unknown"
        }
        var deviceName = "unknown"
        // Above API 31 the global "device_name" setting is read, otherwise the secure
        // "bluetooth_name" one; null, empty or a thrown read all end as "unknown".
        try {
            deviceName =
                if (Build.VERSION.SDK_INT > 31) {
                    Settings.Global.getString(context.contentResolver, "device_name") ?: "unknown"
                } else Settings.Secure.getString(context.contentResolver, "bluetooth_name") ?: "unknown"
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = "unknown"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return deviceName
    }

    /**
     * 使用天数，首次调用时记录起始时间
     */
    fun getUsingDay(context: Context): Long {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(36)) {
            return runtimeDirector.invocationDispatch(36, this, arrayOf(context)) as Long
        }
        // Two SPUtils entries are kept: the cached day count and the first-call start time in
        // milliseconds.
        val spUtils = SPUtils.getInstance(context)
        var days = spUtils.getLong("use_day", 0)
        val daysStartTime = spUtils.getLong("use_day_start_time", 0)
        // First call: both are 0, so the start time is saved and the count becomes 1.
        if (daysStartTime == 0L && days == 0L) {
            spUtils.put("use_day_start_time", System.currentTimeMillis())
            days += 1
            spUtils.put("use_day", days)
        } else if (System.currentTimeMillis() - daysStartTime > 86400000) {
            // Whole days elapsed plus one: 2.5 days after the start gives 2 + 1 = 3.
            days = (System.currentTimeMillis() - daysStartTime) / 86400000 + 1
            spUtils.put("use_day", days)
        }
        return days
    }

    /**
     * 是否用debug方式打开了手机
     */
    fun hasOpenDebugMode(context: Context): Int {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(34)) {
            return runtimeDirector.invocationDispatch(34, this, arrayOf(context)) as Int
        }
        // Reads the ADB setting with a default of 0, so a missing setting reports 0 and any
        // positive value reports 1.
        return if (Settings.Secure.getInt(context.contentResolver, Settings.Secure.ADB_ENABLED, 0) > 0) 1 else 0
    }

    /**
     * 是否使用Xposed
     */
    fun hasOpenXposed(): Int {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(35)) {
            return runtimeDirector.invocationDispatch(35, this, arrayOfNulls(0)) as Int
        }
        // Loads and instantiates two fixed class names through the system class loader, the second
        // only if the first could be instantiated.
        return try {
            ClassLoader.getSystemClassLoader()
                .loadClass("de.robv.android.xposed.XposedHelpers").newInstance()
            // Once the first class loads and instantiates, the result depends on the second: a
            // missing class gives 0, and finding it counts as 1 even if it cannot be instantiated.
            try {
                ClassLoader.getSystemClassLoader()
                    .loadClass("de.robv.android.xposed.XposedBridge").newInstance()
                1
            } catch (e: InstantiationException) {
                1
            } catch (e: IllegalAccessException) {
                1
            } catch (e: ClassNotFoundException) {
                0
            }
        } catch (e: InstantiationException) {
            1
        } catch (e: IllegalAccessException) {
            1
        } catch (e: ClassNotFoundException) {
            0
        }
    }

    /**
     * 是否虚拟机
     *
     * @param context Context
     * @return Int
     */
    fun isEmulator(context: Context): Int {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
            return runtimeDirector.invocationDispatch(
                9,
                this,
                arrayOf(context)
            ) as Int
        }
        // Uses the context's class loader and reflection to read one system property.
        val classLoader = context.classLoader
        val systemProperties = "android.os.SystemProperties"
        val kernel_qemu = "ro.kernel.qemu"
        val `val`: String?
        val SystemProperties = classLoader.loadClass(systemProperties)
        // Reflection failures here are not caught and propagate to the caller.
        val get = SystemProperties.getMethod("get", String::class.java)
        `val` = get.invoke(SystemProperties, kernel_qemu)?.toString()

        // TextUtils.equals tolerates null, so an unset property gives 0; only the exact string "1"
        // gives 1.
        return if (TextUtils.equals(`val`, "1")) 1 else 0
    }

    /**
     * 是否正在使用代理
     *
     * @return Code int
     */
    fun isProxy(): Int {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
            return runtimeDirector.invocationDispatch(8, this, arrayOfNulls(0)) as Int
        }
        return try {
            // A null interface list returns 0 without scanning.
            val networkInterfaces = NetworkInterface.getNetworkInterfaces() ?: return 0
            for (networkInterface in Collections.list(networkInterfaces)) {
                // Interfaces that are down or have no addresses are skipped, so a tunnel interface
                // that exists but is inactive does not count.
                if (!networkInterface.isUp || networkInterface.interfaceAddresses.size == 0) continue
                // Only these two exact interface names are treated as a proxy; the first match
                // returns 1.
                if ("tun0" == networkInterface.name || "ppp0" == networkInterface.name) {
                    return 1
                }
            }
            // No matching interface found; a Throwable during the scan also ends in 0, after being
            // logged.
            0
        } catch (e: Throwable) {
            LogUtils.d("isProxy", e)
            0
        }
    }
}
