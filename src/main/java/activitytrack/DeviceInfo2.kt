/*
 * Collects device, build and app facts for reporting, mostly as lazy strings that fall back to
 * "Unknown" or an empty string. initContext has to run before any context-based value is first
 * read, because each lazy caches its first result, including the fallback produced while the
 * context is null. ROM detection reads the system build.prop file, and root detection probes a
 * fixed list of su paths once per process. The network helpers are plain functions that query the
 * system again on every call.
 */
package activitytrack

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import java.io.File
import java.io.FileInputStream
import java.util.Properties
import java.util.UUID

/**
 * Android SDK 设备信息工具类
 * 用于获取和处理Android设备相关信息
 */
@SuppressLint("StaticFieldLeak")
object DeviceInfo2 {
    /**
     * Null until initContext; while it is null, every context-based getter yields its fallback.
     */
    private var appContext: Context? = null

    /**
     * Stores the context as given, so passing an application context avoids keeping an activity
     * alive; values that were already computed keep their earlier result after a later call.
     */
    fun initContext(context: Context) {
        appContext = context
    }

    var platformName: String = "android"

    /**
     * 生成并返回UUID字符串
     */
    fun generateUuid(): String {
        // Returns a new random UUID string on every call, 36 characters with hyphens.
        return UUID.randomUUID().toString()
    }

    /**
     * 获取设备ID，如果不存在则生成新的
     */
    val deviceId: String by lazy {
        // Starts empty, so without a context the id is "" and the lazy keeps that value for the
        // rest of the process.
        var id = ""
        appContext?.let { context ->
            val preference = context.getSharedPreferences("astrolabe", Context.MODE_PRIVATE)
            // The id persists across restarts in the private "astrolabe" preferences, and a null
            // from getString becomes "".
            id = preference.getString("device_id", "") ?: ""
            if (id.isNullOrEmpty()) {
                id = generateUuid()
                // apply writes asynchronously, so the new id is returned right away, before the
                // write reaches disk.
                preference.edit().putString("device_id", id).apply()
            }
        }
        id
    }

    /**
     * 获取设备品牌
     */
    val brand: String by lazy { 
        // Maps an empty or null build field to "Unknown".
        valueOrUnknown(android.os.Build.BRAND) 
    }

    /**
     * 获取设备制造商
     */
    val manufacturer: String by lazy { 
        valueOrUnknown(android.os.Build.MANUFACTURER) 
    }

    /**
     * 获取设备型号
     */
    val model: String by lazy { 
        valueOrUnknown(android.os.Build.MODEL) 
    }

    /**
     * 获取蓝牙设备名称
     * 仅在Android 12及以下有效
     */
    val bluetoothName: String by lazy {
        // Yields "" without a context, "Unknown" above API 31 (S) or on any exception, and
        // otherwise the secure setting's value.
        appContext?.let { context ->
            try {
                // 仅在Android 12及以下读取
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
                    "Unknown"
                } else {
                    // 读取系统蓝牙名称，名称为空时抛出异常并返回"Unknown"
                    val name: String = Settings.Secure.getString(context.contentResolver, "bluetooth_name")
                    name
                }
            } catch (e: Exception) {
                // Declaring name as a non-null String makes Kotlin throw when the setting is null,
                // so that case also lands here.
                e.printStackTrace()
                "Unknown"
            }
        } ?: ""
    }

    /**
     * 获取设备摘要信息（制造商 品牌 型号）
     */
    val deviceSummary: String by lazy {
        "$manufacturer ${brand} $model"
    }

    /**
     * 获取Android版本号
     */
    val release: String by lazy { 
        // An empty release string becomes "Unknown".
        valueOrUnknown(android.os.Build.VERSION.RELEASE) 
    }

    /**
     * 获取SDK版本号
     */
    val sdkVersion: String by lazy { 
        // SDK_INT is always a number, so this gives digits such as "33" and never "Unknown".
        valueOrUnknown("${Build.VERSION.SDK_INT}") 
    }

    /**
     * 获取ROM名称（MIUI/EMUI/FlyMe）
     */
    val romName: String by lazy {
        // Checks run in order and the first match wins, so a build carrying both MIUI and EMUI
        // properties reports "MIUI". Each property check reads build.prop again, and "" means none
        // of the checks matched.
        when {
            hasMiuiProperty() -> "MIUI"
            hasEmuiProperty() -> "EMUI"
            hasSmartBarApi() -> "flyme"
            else -> ""
        }
    }
    /**
     * The su scan runs at most once per process, and isRooted returns the cached answer.
     */
    private val isRootedProvider: Boolean by lazy { checkSuFiles() }
    val isRooted: Boolean
        get() = isRootedProvider
    val abi: String by lazy {
        val abis = Build.SUPPORTED_ABIS
        // SUPPORTED_ABIS is ordered with the most preferred ABI first, so only that one is
        // reported.
        if (abis.isNotEmpty()) valueOrUnknown(abis[0]) else "Unknown"
    }
    /**
     * Candidate su locations, probed in this order; the first one that exists decides the answer.
     */
    val SU_PATHS = arrayOf("/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
        "/system/xbin/su", "/system/bin/su", "/system/bin/.ext/su",
        "/system/bin/failsafe/su", "/system/sd/xbin/su", "/system/usr/we-need-root/su",
        "/sbin/su", "/su/bin/su")

    /**
     * Returns false when there is no context or no active network, and otherwise returns the
     * active network's isAvailable flag.
     */
    fun isNetworkAvailable(): Boolean {
        appContext?.let { context ->
            val cm = context.applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetworkInfo
            activeNetwork?.let {
                return it.isAvailable
            }
        }
        return false
    }


    /**
     * 检查是否存在su文件
     */
    private fun checkSuFiles(): Boolean {
        // An exception during the probe, such as a SecurityException from exists, is ignored and
        // the result is false.
        try {
            SU_PATHS.forEach { path ->
                if (File(path).exists()) {
                    // forEach is inline, so this return leaves checkSuFiles itself as soon as one
                    // path exists.
                    return true
                }
            }
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * 获取值，如果为空则返回"Unknown"
     */
    private fun valueOrUnknown(value: String): String {
        // TextUtils.isEmpty treats null the same as "", which covers build fields that are null.
        if(TextUtils.isEmpty(value)){
            return "Unknown"
        }
        return value
    }

    /**
     * 加载build.prop文件
     */
    private fun loadBuildProp(): Properties {
        val properties = Properties()
        // Throws if build.prop is missing or unreadable; callers catch this and treat the property
        // as absent. use closes the stream either way.
        val propertiesFile = File(Environment.getRootDirectory(), "build.prop")
        FileInputStream(propertiesFile).use { input ->
            properties.load(input)
        }
        return properties
    }

    /**
     * 检查是否存在EMUI属性
     */
    private fun hasEmuiProperty(): Boolean {
        return try {
            // Only whether the key is present matters; its value is never read.
            loadBuildProp().getProperty("ro.build.hw_emui_api_level", null) != null
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 检查是否存在SmartBar API
     */
    private fun hasSmartBarApi(): Boolean {
        return try {
            // getMethod throws when Build has no public hasSmartBar, so the method's existence is
            // tested without ever calling it.
            Build::class.java.getMethod("hasSmartBar")
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 检查是否存在MIUI属性
     */
    private fun hasMiuiProperty(): Boolean {
        return try {
            val prop = loadBuildProp()
            // By De Morgan, this is true when at least one of the three MIUI keys is present.
            !(prop.getProperty("ro.miui.ui.version.code", null) == null &&
                    prop.getProperty("ro.miui.ui.version.name", null) == null &&
                    prop.getProperty("ro.miui.internal.storage", null) == null)
        } catch (e: Exception) {
            false
        }
    }


    /**
     * 应用信息子类
     */
    object AppInfo {
        /**
         * 获取应用版本名称
         */
        val versionName: String by lazy {
            // Both a missing context and a null versionName reach the elvis and give "Unknown"; an
            // unknown package is caught below.
            try {
                appContext?.packageManager?.let { pm ->
                    val packageInfo: PackageInfo? = pm.getPackageInfo(packageName, 0)
                    packageInfo?.versionName
                } ?: "Unknown"
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                "Unknown"
            }
        }

        /**
         * 获取应用包名
         */
        val packageName: String by lazy {
            // Empty when read before initContext, and cached that way.
            appContext?.packageName ?: ""
        }

        /**
         * 获取可用磁盘空间（字节）
         */
        fun getFreeDataSpace(): Long {
            return try {
                val path = Environment.getDataDirectory()
                // Free bytes on the data partition, measured at each call.
                path.freeSpace
            } catch (e: SecurityException) {
                // 安全异常，返回-1
                -1L
            }
        }

        /**
         * 获取可用内存（字节）
         */
        fun getAvailableMemory(): Long {
            val runtime = Runtime.getRuntime()
            // Measures headroom in this process's heap, not device RAM: max minus used, where used
            // is total minus free. For example, max 256 MB, total 64 MB and free 16 MB give 208
            // MB.
            return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory())
        }

        /**
         * 生成无连字符的UUID
         */
        fun getUuidNoDash(): String {
            // The 36-character UUID becomes 32 hex characters.
            return generateUuid().replace("-", "")
        }
    }

    /**
     * 获取网络类型
     */
    fun getNetworkType(): String {
        // Answers only when the active network is connected. It then walks all networks and
        // returns at the first one with a Wi-Fi transport or a cellular one whose subtype is
        // listed, so the network order decides between the two.
        appContext?.let { context ->
            try {
                val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                connManager?.let { cm ->
                    val activeNetwork = cm.activeNetworkInfo
                    val allNetworks = cm.allNetworks
                    if (activeNetwork != null && activeNetwork.isConnected) {
                        for (network in allNetworks) {
                            val capabilities = cm.getNetworkCapabilities(network)
                            capabilities?.let { cap ->
                                if (cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                    return "WiFi"
                                } else if (cap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                    // 移动网络，需要进一步区分2G/3G/4G/5G
                                    when (activeNetwork.subtype) {
                                        // The generation comes from the active network's subtype,
                                        // even while a different network is being checked. A
                                        // cellular network with an unlisted subtype returns
                                        // nothing, and the loop moves on.
                                        TelephonyManager.NETWORK_TYPE_1xRTT,
                                        TelephonyManager.NETWORK_TYPE_CDMA,
                                        TelephonyManager.NETWORK_TYPE_EDGE,
                                        TelephonyManager.NETWORK_TYPE_GPRS,
                                        TelephonyManager.NETWORK_TYPE_IDEN,
                                        TelephonyManager.NETWORK_TYPE_GSM -> {
                                            return "2G"
                                        }
                                        TelephonyManager.NETWORK_TYPE_EVDO_0,
                                        TelephonyManager.NETWORK_TYPE_EVDO_A,
                                        TelephonyManager.NETWORK_TYPE_EVDO_B,
                                        TelephonyManager.NETWORK_TYPE_UMTS,
                                        TelephonyManager.NETWORK_TYPE_HSDPA,
                                        TelephonyManager.NETWORK_TYPE_EHRPD,
                                        TelephonyManager.NETWORK_TYPE_HSUPA,
                                        TelephonyManager.NETWORK_TYPE_HSPA,
                                        TelephonyManager.NETWORK_TYPE_HSPAP,
                                        TelephonyManager.NETWORK_TYPE_TD_SCDMA -> {
                                            return "3G"
                                        }
                                        TelephonyManager.NETWORK_TYPE_LTE,
                                        TelephonyManager.NETWORK_TYPE_IWLAN,
                                        19 -> {
                                            // 19为LTE_CA（系统隐藏常量）
                                            return "4G"
                                        }
                                        TelephonyManager.NETWORK_TYPE_NR -> {
                                            return "5G"
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Returned without scanning when there is no active network or it is not
                        // connected.
                        return "Unknown"
                    }
                }
            } catch (e: Exception) {
                // Any failure falls through to "Unknown" below.
                e.printStackTrace()
            }
        }
        // Reached with no context, no ConnectivityManager, or no network matching a case above.
        return "Unknown"
    }
}
