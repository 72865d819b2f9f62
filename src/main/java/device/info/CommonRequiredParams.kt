/*
 * Collects named device, build, storage, network and sensor facts into a map for a caller-chosen
 * list of property names. registerProviders fills the providers map with one function per name.
 * Each function is either a shared single-field reader object or a lambda over a private query
 * method. collectProperties runs only the requested entries against the given context. Most
 * queries log failures through FingerprintLogHolder.logger when one is set and return a fallback
 * such as "unknown", "other", 0 or -99 instead of throwing. Root status and the lazy build strings
 * are computed once per instance.
 */
package device.info

import android.annotation.SuppressLint
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.io.File
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.jvm.internal.Ref

/**
 * Tag for the Log.w warnings written in the catch blocks below.
 */
private const val TAG = "CommonRequiredParams"

abstract class CommonRequiredParams {
    /**
     * Maps each property name to a function of Context that returns its value; registerProviders
     * fills it and collectProperties reads it, so a name missing here is silently skipped.
     */
    val providers = HashMap<String, (Context) -> Any>()

    /**
     * Evaluated on first read and kept for the life of the instance; a null or empty Build value
     * becomes "unknown".
     */
    protected val brand: String by lazy { valueOrUnknown(Build.BRAND) }

    protected val manufacturer: String by lazy { valueOrUnknown(Build.MANUFACTURER) }

    protected val model: String by lazy { valueOrUnknown(Build.MODEL) }

    protected val osRelease: String by lazy { valueOrUnknown(Build.VERSION.RELEASE) }

    protected val sdkVersion: String by lazy { valueOrUnknown(Build.VERSION.SDK_INT.toString()) }

    /**
     * Cached result for queryRootStatus; -99 means not yet computed, after which it holds 0 or 1.
     */
    private var rootCache = -99

    /**
     * Uses integer division to whole megabytes, so 3_221_225_472 bytes gives "3072" and 1_048_575
     * bytes gives "0"; -1, the failure marker from queryRomRemain, maps to "unknown".
     */
    protected fun toMegabytes(bytes: Long): String {
        if (bytes == -1L) return "unknown"
        return (bytes / 1024 / 1024).toString()
    }

    protected fun newUuid(): String = UUID.randomUUID().toString()

    /**
     * Returns the first-install timestamp in milliseconds from this app's own PackageInfo, or -99
     * when the package cannot be found.
     */
    private fun queryInstallTime(context: Context): Long {
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            return packageInfo.firstInstallTime
        } catch (e: PackageManager.NameNotFoundException) {
            FingerprintLogHolder.logger?.log("get_install_time", "failed", e.message ?: "")
            e.printStackTrace()
        }
        return -99
    }

    /**
     * Same lookup as queryInstallTime but returns lastUpdateTime, with -99 on failure.
     */
    private fun queryUpdateTime(context: Context): Long {
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            return packageInfo.lastUpdateTime
        } catch (e: PackageManager.NameNotFoundException) {
            FingerprintLogHolder.logger?.log("get_update_time", "failed", e.message ?: "")
            e.printStackTrace()
        }
        return -99
    }

    /**
     * Encodes the battery broadcast as 1 not charging, 2 USB, 3 AC and 4 wireless; charging
     * through any other plug type, or any thrown error, gives 0.
     */
    private fun queryChargeStatus(context: Context): Int {
        try {
            val batteryStatusIntent =
                context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            val status = batteryStatusIntent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            val isCharging: Boolean =
                status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
            val chargePlug = batteryStatusIntent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0
            val usbCharge: Boolean = chargePlug == BatteryManager.BATTERY_PLUGGED_USB
            val acCharge: Boolean = chargePlug == BatteryManager.BATTERY_PLUGGED_AC
            val wirelessCharge: Boolean = chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS
            // Charging state is tested before plug type, so an unplugged device returns 1 whatever
            // the plug extra says, and a full battery on USB returns 2.
            if (!isCharging) return 1
            if (usbCharge) return 2
            if (acCharge) return 3
            if (wirelessCharge) return 4

        } catch (e: Throwable) {
            FingerprintLogHolder.logger?.log("get_charge_status", "failed", e.message ?: "")
            Log.w(TAG, "getBatteryChargingStatus:$e")
        }
        return 0
    }

    /**
     * Battery capacity percentage from BatteryManager, or -99 if the service is absent or the call
     * throws.
     */
    private fun queryBatteryStatus(context: Context): Int {
        return try {
            val bm = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
            bm?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) ?: -99
        } catch (e: Throwable) {
            FingerprintLogHolder.logger?.log("get_battery_status", "failed", e.message ?: "")
            Log.w(TAG, "getBatteryStatus:$e")
            -99
        }
    }

    /**
     * Picks the source by API level: above S it reads Settings.Global.DEVICE_NAME, otherwise the
     * secure "bluetooth_name" entry; null, empty or an exception all leave "unknown".
     */
    private fun queryDeviceName(context: Context): String {
        var deviceName = "unknown"
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
                deviceName =
                    Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME)
                        ?: "unknown"
            } else {
                deviceName =
                    Settings.Secure.getString(context.contentResolver, "bluetooth_name")
                        ?: "unknown"
            }
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = "unknown"
            }
        } catch (e: Exception) {
            FingerprintLogHolder.logger?.log("get_device_name", "failed", e.message ?: "")
            e.printStackTrace()
        }

        return deviceName
    }

    /**
     * Free bytes on the data partition, or -1 on SecurityException, which toMegabytes turns into
     * "unknown".
     */
    private fun queryRomRemain(): Long {
        return try {
            Environment.getDataDirectory().freeSpace
        } catch (e: SecurityException) {
            -1L
        }
    }

    /**
     * Heap the process may still grow into: the maximum minus the bytes in use. With max 256 MB,
     * total 64 MB and free 16 MB, 48 MB is in use and the result is 208 MB.
     */
    private fun queryHeapRemain(): Long {
        val runtime: Runtime = Runtime.getRuntime()
        val totalMemory = runtime.totalMemory()
        val freeMemory = runtime.freeMemory()
        val maxMemory: Long = runtime.maxMemory()
        return maxMemory - (totalMemory - freeMemory)
    }

    @SuppressLint("MissingPermission")
    private fun queryNetworkType(context: Context): String {
        try {
            val connManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (connManager != null) {
                val activeNetworkInfo: NetworkInfo? = connManager.activeNetworkInfo
                val networks: Array<Network?> = connManager.allNetworks

                if (activeNetworkInfo == null || !activeNetworkInfo.isConnected) {
                    FingerprintLogHolder.logger?.log("get_network_type", "failed", "not connect")
                    return "other"
                }
                // Walks every known network, not only the active one, and returns on the first
                // match. Any network with Wi-Fi transport yields "WiFi", while a cellular network
                // is graded by the active network's subtype.
                for (network in networks) {
                    val networkCapabilities: NetworkCapabilities? =
                        connManager.getNetworkCapabilities(network)
                    if (networkCapabilities != null) {
                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            return "WiFi"
                        }
                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            if (activeNetworkInfo.subtype == TelephonyManager.NETWORK_TYPE_GPRS || activeNetworkInfo.subtype == TelephonyManager.NETWORK_TYPE_EDGE || activeNetworkInfo.subtype == TelephonyManager.NETWORK_TYPE_CDMA || activeNetworkInfo.subtype == TelephonyManager.NETWORK_TYPE_1xRTT || activeNetworkInfo.subtype == TelephonyManager.NETWORK_TYPE_IDEN || activeNetworkInfo.subtype == TelephonyManager.NETWORK_TYPE_GSM) {
                                return "2G"
                            }
                            if (activeNetworkInfo.subtype == TelephonyManager.NETWORK_TYPE_UMTS || activeNetworkInfo.subtype == TelephonyManager.NETWORK_TYPE_EVDO_0 || activeNetworkInfo.subtype == TelephonyManager.NETWORK_TYPE_EVDO_A || activeNetworkInfo.subtype == TelephonyManager.NETWORK_TYPE_HSDPA || activeNetworkInfo.subtype == TelephonyManager.NETWORK_TYPE_HSUPA || activeNetworkInfo.subtype == TelephonyManager.NETWORK_TYPE_HSPA || activeNetworkInfo.subtype == TelephonyManager.NETWORK_TYPE_EVDO_B || activeNetworkInfo.subtype == TelephonyManager.NETWORK_TYPE_EHRPD || activeNetworkInfo.subtype == TelephonyManager.NETWORK_TYPE_HSPAP || activeNetworkInfo.subtype == TelephonyManager.NETWORK_TYPE_TD_SCDMA) {
                                return "3G"
                            }
                            // The raw subtypes 19 and 20 are compared as plain numbers next to the
                            // named constants; a cellular subtype in none of the lists lets the
                            // loop go on to the next network.
                            if (activeNetworkInfo.subtype == TelephonyManager.NETWORK_TYPE_LTE || activeNetworkInfo.subtype == TelephonyManager.NETWORK_TYPE_IWLAN || activeNetworkInfo.subtype == 19) {
                                return "4G"
                            }
                            if (activeNetworkInfo.subtype == 20) {
                                return "5G"
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            FingerprintLogHolder.logger?.log("get_network_type", "failed", e.message ?: "")
            e.printStackTrace()
        }
        return "other"
    }

    /**
     * Maps a listed set of SIM operator codes to one of three fixed names; a missing or empty code
     * returns "unknown" early, and any other code keeps "unknown".
     */
    private fun queryOperator(context: Context): String {
        var operatorName = "unknown"
        try {
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            val operator = telephonyManager?.simOperator
            if (TextUtils.isEmpty(operator)) {
                return "unknown"
            }
            if (operator == "46000" || operator == "46002" || operator == "46004" || operator == "46007") {
                operatorName = "中国移动"
            } else if (operator == "46001" || operator == "46006" || operator == "46009") {
                operatorName = "中国联通"
            } else if (operator == "46003" || operator == "46005" || operator == "46011") {
                operatorName = "中国电信"
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FingerprintLogHolder.logger?.log("get_ope_type", "failed", e.message ?: "")
        }

        return operatorName
    }

    private fun queryPackageName(context: Context): String {
        return context.packageName
    }

    /**
     * AudioManager ringer mode as its raw int, or -99 when the service is unavailable or the call
     * throws.
     */
    private fun queryRingerMode(context: Context): Int {
        return try {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            audioManager?.ringerMode ?: -99
        } catch (e: Throwable) {
            FingerprintLogHolder.logger?.log("get_ring_mode", "failed", e.message ?: "")
            Log.w(TAG, "getPhoneRingMode:$e")
            -99
        }
    }

    /**
     * Computes available external storage in MB directly from StatFs blocks, without toMegabytes,
     * so it stays a Long: 262144 free blocks of 4096 bytes give 1024. Returns -99 when storage is
     * not mounted or the query throws.
     */
    private fun querySdRemain(context: Context): Long {
        try {
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                val sdcardDir = Environment.getExternalStorageDirectory()
                val sf = StatFs(sdcardDir.path)
                val blockSize = sf.blockSizeLong
                val availCount = sf.availableBlocksLong
                return availCount * blockSize / 1024 / 1024
            }
        } catch (e: Throwable) {
            Log.w(TAG, "getSDCardAvailableSize:$e")
        }
        return -99
    }

    /**
     * Total external storage in MB from block size times block count, with the same -99 fallback
     * as querySdRemain.
     */
    private fun querySdCapacity(context: Context): Long {
        try {
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                val sdcardDir = Environment.getExternalStorageDirectory()
                val sf = StatFs(sdcardDir.path)
                val blockSize = sf.blockSizeLong
                val allBlocks = sf.blockCountLong
                return blockSize * allBlocks / 1024 / 1024
            }
        } catch (e: Throwable) {
            Log.w(TAG, "getSDCardTotalSize:$e")
        }
        return -99
    }

    /**
     * TelephonyManager SIM state as its int, or -99 when the service is unavailable.
     */
    private fun querySimState(context: Context) =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.simState ?: -99

    /**
     * Names the known UI mode types. An unknown type is returned as its number in text, and so is
     * -99 when there is no UiModeManager, which gives "-99".
     */
    private fun queryUiMode(context: Context): String {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        val currentModeType = uiModeManager?.currentModeType ?: -99
        return when (currentModeType) {
            Configuration.UI_MODE_TYPE_UNDEFINED -> "UI_MODE_TYPE_UNDEFINED"
            Configuration.UI_MODE_TYPE_NORMAL -> "UI_MODE_TYPE_NORMAL"
            Configuration.UI_MODE_TYPE_DESK -> "UI_MODE_TYPE_DESK"
            Configuration.UI_MODE_TYPE_CAR -> "UI_MODE_TYPE_CAR"
            Configuration.UI_MODE_TYPE_TELEVISION -> "UI_MODE_TYPE_TELEVISION"
            Configuration.UI_MODE_TYPE_APPLIANCE -> "UI_MODE_TYPE_APPLIANCE"
            Configuration.UI_MODE_TYPE_WATCH -> "UI_MODE_TYPE_WATCH"
            Configuration.UI_MODE_TYPE_VR_HEADSET -> "UI_MODE_TYPE_VR_HEADSET"
            else -> currentModeType.toString()
        }

    }

    /**
     * Refills the provider map on every call, then runs the provider of each listed name in list
     * order on the calling thread. Unknown names are skipped, and a repeated name overwrites its
     * earlier value. Exceptions a provider does not catch reach the caller, and each sensor entry
     * can block for up to five seconds.
     */
    fun collectProperties(context: Context, propertiesList: ArrayList<String>): HashMap<String, Any> {
        registerProviders()
        val requestParams = HashMap<String, Any>()
        propertiesList.let { enabledProperties ->
            for (propertyName in enabledProperties) {
                val provider = providers[propertyName] ?: continue
                val value = provider(context)
                requestParams[propertyName] = value
            }
        }

        return requestParams
    }

    /**
     * Returns 1 when the ADB_ENABLED setting is above 0 and 0 otherwise; the default 0 covers a
     * missing entry.
     */
    private fun queryAdbEnabled(context: Context): Int {
        return if (Settings.Secure.getInt(
                context.contentResolver,
                Settings.Global.ADB_ENABLED,
                0
            ) > 0
        ) {
            1
        } else 0
    }

    /**
     * Returns 1 only when the device has both a permanent menu key and a back key.
     */
    private fun queryHasKeyboard(context: Context): Int {
        return if (ViewConfiguration.get(context).hasPermanentMenuKey() && KeyCharacterMap.deviceHasKey(
                KeyEvent.KEYCODE_BACK
            )
        ) {
            1
        } else {
            0
        }
    }

    /**
     * Open, so subclasses can add or replace entries; because collectProperties calls it each
     * time, the entries are reassigned on every collection. Lambdas over brand, model and the
     * other lazy fields ignore the context and return the cached string.
     */
    open fun registerProviders() {
        providers["androidId"] = AndroidIdParam.instance
        providers["serialNumber"] = SerialNumberParam.instance
        providers["board"] = BoardParam.instance
        providers["brand"] = { brand }
        providers["hardware"] = HardwareParam.instance
        providers["cpuType"] = CpuAbiParam.instance
        providers["deviceType"] = DeviceTypeParam.instance
        providers["display"] = DisplayParam.instance
        providers["hostname"] = HostParam.instance
        providers["manufacturer"] = { manufacturer }
        providers["productName"] = ProductParam.instance
        providers["model"] = { model }
        providers["deviceInfo"] = FingerprintParam.instance
        providers["sdkVersion"] = { sdkVersion }
        providers["osVersion"] = { osRelease }
        providers["devId"] = CodenameParam.instance
        providers["buildTags"] = TagsParam.instance
        providers["buildType"] = BuildTypeParam.instance
        providers["buildUser"] = BuildUserParam.instance
        providers["buildTime"] = BuildTimeParam.instance
        providers["screenSize"] = ScreenSizeParam.instance
        providers["networkType"] = { queryNetworkType(it) }
        providers["vendor"] = { queryOperator(it) }
        // The rom keys use data-partition figures and the ram keys heap figures.
        // All are returned as MB strings.
        providers["romCapacity"] = { toMegabytes(Environment.getDataDirectory().totalSpace) }
        providers["romRemain"] = { toMegabytes(queryRomRemain()) }
        providers["ramCapacity"] = { toMegabytes(Runtime.getRuntime().maxMemory()) }
        providers["ramRemain"] = { toMegabytes(queryHeapRemain()) }
        // Reports the same heap limit as ramCapacity.
        providers["appMemory"] = { toMegabytes(Runtime.getRuntime().maxMemory()) }
        // Each sensor key takes one reading through querySensorValue and blocks for up to five
        // seconds.
        providers["accelerometer"] = { querySensorValue(it, Sensor.TYPE_ACCELEROMETER) }
        providers["magnetometer"] = { querySensorValue(it, Sensor.TYPE_MAGNETIC_FIELD) }
        providers["gyroscope"] = { querySensorValue(it, Sensor.TYPE_GYROSCOPE) }
        // After the first call this returns the value cached in rootCache.
        providers["isRoot"] = { queryRootStatus(it) }
        providers["debugStatus"] = { queryAdbEnabled(it) }
        providers["proxyStatus"] = { queryProxyStatus() }
        providers["emulatorStatus"] = { queryEmulatorStatus() }
        providers["isTablet"] = { queryTabletStatus(it) }
        providers["simState"] = { querySimState(it) }
        providers["ui_mode"] = { queryUiMode(it) }
        providers["sdCapacity"] = { querySdCapacity(it) }
        providers["sdRemain"] = { querySdRemain(it) }
        providers["hasKeyboard"] = { queryHasKeyboard(it) }
        providers["isMockLocation"] = { queryMockLocation(it) }
        providers["ringMode"] = { queryRingerMode(it) }
        providers["isAirMode"] = { queryAirplaneMode(it) }
        providers["batteryStatus"] = { queryBatteryStatus(it) }
        providers["chargeStatus"] = { queryChargeStatus(it) }
        // Both time keys return the raw PackageInfo timestamps in milliseconds, or -99.
        providers["appInstallTimeDiff"] = { queryInstallTime(it) }
        providers["appUpdateTimeDiff"] = { queryUpdateTime(it) }
        providers["deviceName"] = { queryDeviceName(it) }
        providers["packageName"] = { queryPackageName(it) }
        providers["packageVersion"] = PackageVersionParam.instance
    }

    /**
     * Returns 1 when AIRPLANE_MODE_ON is non-zero, 0 when it is zero or absent, and -99 if reading
     * the setting throws.
     */
    private fun queryAirplaneMode(context: Context): Int {
        return try {
            if (Settings.Global.getInt(
                    context.contentResolver,
                    Settings.Global.AIRPLANE_MODE_ON,
                    0
                ) == 0
            ) {
                0
            } else {
                1
            }
        } catch (e: Throwable) {
            FingerprintLogHolder.logger?.log("get_air_mode", "failed", e.message ?: "")
            Log.w(TAG, "isAirplaneModeOn:$e")
            -99
        }
    }

    /**
     * Returns 1 as soon as any build field matches an emulator pattern, checked in order:
     * fingerprint, model, manufacturer, brand together with device, then product; otherwise 0.
     * Only the "vbox" and "test-keys" fingerprint checks ignore case, using the default locale.
     */
    private fun queryEmulatorStatus(): Int {
        val buildModel = Build.MODEL
        val buildFingerprint = Build.FINGERPRINT
        if (buildFingerprint.startsWith("generic")) {
            return 1
        }
        if (buildFingerprint.lowercase(Locale.getDefault()).contains("vbox")) {
            return 1
        }
        if (buildFingerprint.lowercase(Locale.getDefault()).contains("test-keys")) {
            return 1
        }
        if (buildModel.contains("google_sdk")) {
            return 1
        }
        if (buildModel.contains("Emulator")) {
            return 1
        }
        if (buildModel.contains("Android SDK built for x86")) {
            return 1
        }
        if (Build.MANUFACTURER.contains("Genymotion")) {
            return 1
        }
        if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) {
            return 1
        }
        if (Build.PRODUCT == "google_sdk") {
            return 1
        }
        return 0
    }

    /**
     * Treats the device as an SDK emulator when the product is "sdk" or "google_sdk" or there is
     * no android_id setting; only queryRootStatus uses it.
     */
    private fun isSdkEmulator(context: Context): Boolean {
        val androidId = Settings.System.getString(context.contentResolver, "android_id")
        return Build.PRODUCT == "sdk" || Build.PRODUCT == "google_sdk" || androidId == null
    }

    /**
     * Returns 1 when the secure ALLOW_MOCK_LOCATION setting is non-zero, otherwise 0.
     */
    private fun queryMockLocation(context: Context): Int {
        return if (Settings.Secure.getInt(
                context.contentResolver,
                Settings.Secure.ALLOW_MOCK_LOCATION,
                0
            ) != 0
        ) 1 else 0
    }

    /**
     * Reads JVM system properties, not the device's proxy settings: either host set gives 1,
     * neither gives 0, and a thrown error gives -99.
     */
    private fun queryProxyStatus(): Int {
        return try {
            val httpProxyHost = System.getProperty("http.proxyHost")
            val httpsProxyHost = System.getProperty("https.proxyHost")
            if (httpProxyHost == null && httpsProxyHost == null) {
                0
            } else {
                1
            }
        } catch (e: Throwable) {
            Log.w(TAG, "isProxy:$e")
            -99
        }
    }

    /**
     * Decides once per instance. Test-keys build tags on a non-emulator give 1, and a
     * Superuser.apk file gives 1 even on an emulator. An su file in /system/xbin or /system/bin
     * gives 1 only on a non-emulator, and anything else gives 0.
     */
    private fun queryRootStatus(context: Context): Int {
        if (rootCache != -99) {
            return rootCache
        }
        val isEmulator = isSdkEmulator(context)
        val buildTags = Build.TAGS
        if (!isEmulator && buildTags != null && buildTags.contains("test-keys")) {
            rootCache = 1
        } else if (File("/system/app/Superuser.apk").exists()) {
            rootCache = 1
        } else {
            val xbinSu = File("/system/xbin/su")
            val binSu = File("/system/bin/su")
            rootCache = if (!isEmulator && (xbinSu.exists() || binSu.exists())) {
                1
            } else {
                0
            }
        }
        return rootCache
    }

    /**
     * Compares only the screen-layout size bits, so LARGE and XLARGE layouts give 1 while SMALL
     * and NORMAL give 0.
     */
    private fun queryTabletStatus(context: Context): Int {
        return if ((context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            1
        } else {
            0
        }
    }

    /**
     * Turns null or empty into "unknown"; the non-null assertion holds because isEmpty is true for
     * null.
     */
    protected fun valueOrUnknown(value: String?): String {
        return if (TextUtils.isEmpty(value)) {
            "unknown"
        } else {
            value!!
        }
    }

    /**
     * Takes one reading of the given sensor type and returns the "x"-joined values written by
     * SensorListener. It returns "" when there is no such sensor, registration fails, no event
     * arrives within five seconds, or an exception occurs.
     */
    private fun querySensorValue(context: Context, sensorType: Int): String {
        // Mutable holder shared with the listener so that its callback can hand the reading back.
        val sensorValue = Ref.ObjectRef<String>()
        sensorValue.element = ""
        try {
            val sensorManager: SensorManager =
                context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            val sensor = sensorManager.getDefaultSensor(sensorType)
            if (sensor == null) {
                FingerprintLogHolder.logger?.log("get_sensor_$sensorType", "failed", "sensor null")
                return sensorValue.element
            }
            val lock: ReentrantLock = ReentrantLock()
            val condition: Condition = lock.newCondition()

            val sensorListener = SensorListener(sensorValue, lock, condition)
            val registered = sensorManager.registerListener(
                sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL
            )
            // The calling thread waits on the condition for at most five seconds; the listener
            // signals it under the same lock when an event arrives.
            if (registered) {
                lock.withLock {
                    condition.await(5, TimeUnit.SECONDS)
                }
            }

            // Unregisters whether the wait ended by signal or by timeout, so the listener stops
            // receiving events.
            sensorManager.unregisterListener(sensorListener, sensor)
        } catch (e: Exception) {
            FingerprintLogHolder.logger?.log(
                "get_sensor_$sensorType", "failed", e.message ?: ""
            )
            e.printStackTrace()
        }
        return sensorValue.element
    }
}
