/*
 * Gathers device, hardware, network and locale facts from Android system services, Build constants
 * and files under /sys and /proc, and wraps clipboard reads and writes. Results that are costly or
 * must stay stable are kept in fields of this object: the clipboard code, the device UUID, the CPU
 * count, the max CPU frequency and the hardware name. The device ID comes from a UUID stored in
 * private SharedPreferences; when none is stored, it is derived from the Android ID, then the
 * IMEI, then a random value, and then saved. The CPU helpers are chained: the max-frequency lookup
 * calls the core count, which tries two sysfs range files before counting cpuN directories.
 */
package app.util4

import app.util4.putString
import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.core.content.ContextCompat
import app.language.LocaleManager
import app.log.Logger
import app.util4.AppUtils.isTextEmpty
import com.landaren.zennorio.commonlib.utils.SPUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.nio.charset.Charset
import java.util.Locale
import java.util.UUID

/**
 * As a Kotlin object, its cached fields are shared by every caller in the process and are never
 * reset, except through setHardware.
 */
object DeviceInfo4 {


    /**
     * Null until getDeviceId fills it from the stored preference or by derivation, after which
     * every call returns the same value.
     */
    private var deviceUuid: UUID? = null

    /**
     * Changing this file name or the key below strands UUIDs that were already stored, so a new
     * one would be derived.
     */
    private const val PREF_FILE_NAME = "pre_device.xml"
    private const val DEVICE_ID_KEY = "device_id"

    /**
     * Null means the clipboard has not been read yet. After a read it holds either the matched
     * code or an empty string, so later calls return early without touching the clipboard.
     */
    private var cachedClipboardCode: String? = null

    /**
     * 从剪贴板读取 64 位、带固定前缀的码，读到后清空剪贴板；结果只读取一次并缓存
     */
    fun getClipboardCode(context: Context): String? {
        cachedClipboardCode?.let { return it }
        val clipboard: ClipboardManager? = try {
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        // This exit does not set the cache, so a later call tries the clipboard again.
        if (clipboard == null) return ""
        val clipData = clipboard.primaryClip
        // Only the first clip item is inspected.
        if (clipData != null && clipData.itemCount > 0) {
            val item = clipData.getItemAt(0)
            if (item.text != null) {
                val code = item.text.toString().trim { it <= ' ' }
                // The code must be exactly 64 characters and start with the fixed prefix. Writing
                // an empty plain-text clip afterwards stops the same code from being read again by
                // anything else.
                if (code.length == 64 && code.startsWith("677e2163cbeed74442e2247e57577098")) {
                    cachedClipboardCode = code
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, null))
                }
            }
        }
        // A failed match is cached as empty, so a code copied after the first call is not seen in
        // this process.
        if (cachedClipboardCode == null) {
            cachedClipboardCode = ""
        }
        return cachedClipboardCode
    }

    /**
     * Any non-blank string under this key counts as agreement. A missing key gives the empty
     * default, which means not agreed.
     */
    fun isPrivacyAgreed(): Boolean {
        val sp = SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_COMMON)
        val isAgree = sp.getString("comm_app_first_run_dia_agree_new", "")
        val isPrivacyAgreed = !(isAgree.isNullOrBlank())
        if (!isPrivacyAgreed) {
            Logger.debug("还没有同意隐私协议")
        }
        return isPrivacyAgreed
    }

    fun getDeviceId(context: Context?): String {
        // These early returns store nothing, so a call made after the user agrees still computes
        // and saves the ID.
        if (!isPrivacyAgreed()) return ""
        if (context == null) return ""
        // Double-checked locking: the outer test skips the lock once the UUID is set, and the
        // inner test stops two threads from both deriving and writing it.
        if (deviceUuid == null) {
            synchronized(DeviceInfo3::class.java) {
                if (deviceUuid == null) {
                    val file = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
                    val uuidvalue = file.getString(DEVICE_ID_KEY, null)
                    // A stored value always wins, so the ID stays the same across launches even if
                    // the Android ID or IMEI later changes.
                    if (uuidvalue != null) {
                        deviceUuid = UUID.fromString(uuidvalue)
                    } else {
                        val androidId = getAndroidId(context)
                        try {
                            // nameUUIDFromBytes builds a type-3 (MD5-based) UUID, so the same
                            // Android ID always maps to the same UUID. One specific Android ID
                            // value is excluded and handled like an empty one.
                            if (!TextUtils.isEmpty(androidId) && "9774d56d682e549c" != androidId) {
                                deviceUuid =
                                    UUID.nameUUIDFromBytes(androidId.toByteArray(Charset.forName("utf8")))
                            } else {
                                // getImei returns empty when permission is missing or an error
                                // occurs, and "unknow" when there is no context. Both cases fall
                                // through to a random UUID, which stays stable only because it is
                                // saved below.
                                val deviceId = DeviceInfo4.getImei(context)
                                deviceUuid =
                                    if (!TextUtils.isEmpty(deviceId) && TextUtils.equals(deviceId, "unknow").not()) {
                                        UUID.nameUUIDFromBytes(deviceId.toByteArray(Charset.forName("utf8")))
                                    } else {
                                        UUID.randomUUID()
                                    }
                            }
                        } catch (e: UnsupportedEncodingException) {
                            e.printStackTrace()
                        }
                        // apply writes to disk asynchronously. The field is already set, so this
                        // process does not depend on the write finishing.
                        file.edit().putString(DEVICE_ID_KEY, deviceUuid.toString()).apply()
                    }
                }
            }
        }
        return deviceUuid.toString()
    }

    /**
     * This avoids repeating the brand, and the startsWith check is case-sensitive. Manufacturer
     * "samsung" with model "SM-G991B" gives "Samsung SM-G991B", while "HUAWEI" with "HUAWEI P30"
     * gives "HUAWEI P30". An empty manufacturer matches every model, so only the model is
     * returned.
     */
    fun getDeviceModel(): String {
        val manuf = Build.MANUFACTURER ?: ""
        val model = Build.MODEL ?: ""
        return if (model.startsWith(manuf)) {
            capitalizeFirst(model)
        } else {
            "${capitalizeFirst(manuf)} $model"
        }
    }

    /**
     * Null or empty input gives an empty string. Otherwise the first character of the untrimmed
     * string is uppercased, so " abc" comes back unchanged, because uppercasing a space leaves a
     * space.
     */
    fun capitalizeFirst(str: String?): String {
        return if (str.isNullOrEmpty()) {
            ""
        } else {
            val firstChar = str.trim { it <= ' ' }
            if (firstChar.isTextEmpty()) ""
            else {
                val firstC = str[0]
                val firstS = if (firstC.isUpperCase()) str else {
                    "${firstC.uppercaseChar()}${str.substring(1)}"
                }
                firstS
            }
        }
    }

    /**
     * getDeviceId hashes this value into the device UUID.
     */
    fun getAndroidId(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun getVersionName(context: Context): String {
        val packageManager = context.packageManager
        // A NameNotFoundException and a null versionName both produce an empty string.
        val versionName: String = try {
            val info = packageManager.getPackageInfo(context.packageName, 0)
            info.versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
        return versionName
    }

    /**
     * 读取IMEI
     */
    @SuppressLint("MissingPermission")
    fun getImei(context: Context?): String {
        // There are three outcomes: "unknow" for a null context, an empty string for missing
        // permission or any thrown exception, and otherwise the platform value.
        if (context == null) return "unknow"
        try {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_PHONE_STATE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return ""
            }
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // From API 26 the imei property is read; older levels use deviceId.
            val imei = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                telephonyManager.imei
            } else {
                telephonyManager.deviceId
            }
            return imei
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * Returns the first non-loopback address on an interface that is up whose text has no colon,
     * which rules out IPv6. The labelled break leaves both loops at the first match. The result is
     * null if nothing qualifies or if listing the interfaces fails.
     */
    fun getLocalInetAddress(): InetAddress? {
        var inetAddress: InetAddress? = null
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            l@ for (interface1 in interfaces) {
                if (!interface1.isUp) {
                    continue
                }

                val addresses = interface1.inetAddresses
                while (addresses.hasMoreElements()) {
                    val address = addresses.nextElement()
                    if (address.isLoopbackAddress) {
                        continue
                    }

                    if (address.hostAddress.indexOf(':') < 0) {
                        inetAddress = address
                        break@l
                    }
                }
            }
        } catch (e: SocketException) {
            e.printStackTrace()
        }

        return inetAddress
    }

    /**
     * 获取Wifi ip地址
     */
    fun getWifiIpAddress(context: Context?): String {
        val wifiIpAddress: String = if (context == null ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED
        ) {
            "unknow"
        } else {
            val wifiManager =
                context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            wifiInfo.ipAddress.toString()
        }
        return wifiIpAddress
    }

    /**
     * 获取 wifi mac
     */
    @SuppressLint("MissingPermission")
    fun getWifiMacAddress(context: Context?): String {
        // Returns whatever WifiInfo reports. isValidMac rejects 02:00:00:00:00:00 by default, so
        // callers can screen this value with it.
        val macAddress: String = if (context == null ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED
        ) {
            "unknow"
        } else {
            val wifiManager =
                context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            wifiInfo.macAddress
        }

        return macAddress
    }

    fun getManufacturer(): String {
        return Build.MANUFACTURER
    }

    //有空格的去掉空格
    fun getModelName(): String {
        // Trims and then removes all inner whitespace, so " Pixel 7 Pro " becomes "Pixel7Pro".
        val value = Build.MODEL?.trim { it <= ' ' }
        return value?.replace(Regex("\\s*"), "") ?: ""
    }

    fun getOsVersion(): String {
        return Build.VERSION.RELEASE
    }

    fun getSdkVersion(): Int {
        return Build.VERSION.SDK_INT
    }


    /**
     * Case-insensitive substring match, so "Xiaomi" and "XIAOMI" both count.
     */
    fun isXiaomi(): Boolean {
        return Build.MANUFACTURER.contains("xiaomi", ignoreCase = true)
    }

    /**
     * Finds a line starting with textToMatch and reads the number that follows it.
     *
     * @param textToMatch start of the line to look for
     * @param stream stream to read, e.g. /proc/cpuinfo
     * @return -1 for no match. Otherwise the number found on that line
     */
    private fun findNumberAfter(textToMatch: String, stream: FileInputStream): Int {
        // Only one read into a 1024-byte buffer is made, so a matching line beyond the first chunk
        // is never found.
        val data = ByteArray(1024)

        try {
            val lengthRead = stream.read(data)

            var i = 0
            while (i < lengthRead) {
                // A line can start at offset 0 or at the byte after each newline. From there,
                // bytes are compared with textToMatch one at a time until a mismatch occurs.
                if (data[i] == '\n'.toByte() || i == 0) {
                    if (data[i] == '\n'.toByte()) i++

                    for (j in i until lengthRead) {
                        val detectRowIndex = j - i
                        if (data[j] != textToMatch[detectRowIndex].toByte()) break
                        if (detectRowIndex == textToMatch.length - 1) {
                            // Parsing starts at the last matched byte, so "cpu MHz\t: 1804.000"
                            // yields 1804, with the digits stopping at the dot.
                            return parseDigitsAt(data, j)
                        }
                    }
                }
                i++
            }
        } catch (e: IOException) {
            return -1
        } catch (e: NumberFormatException) {
            return -1
        }

        return -1
    }

    /**
     * Find the first digits from the given index up to the end of the line
     *
     * @param startCorrected index to start searching from
     * @return number found or -1
     */
    fun parseDigitsAt(data: ByteArray, startCorrected: Int): Int {
        // Finds the first run of digits before the newline or the end of the array and parses only
        // that run. "x: 12ab34" gives 12, and a line with no digits gives -1.
        var i = startCorrected
        while (i < data.size && data[i] != '\n'.toByte()) {
            if (Character.isDigit(data[i].toChar())) {
                var end = i + 1
                while (end < data.size && Character.isDigit(data[end].toChar())) {
                    end += 1
                }
                return Integer.parseInt(String(data, i, end - i))
            }
            i += 1
        }
        return -1
    }


    //获取cpu核数
    fun getCpuCoreCount(): Int {
        // A stored -1 equals the sentinel, so a failed count is recomputed on the next call
        // instead of being returned from cache.
        if (cpuCount != INVALID_VALUE) {
            return cpuCount
        } else {

            var count: Int

            try {
                // "possible" is tried first, then "present", then a directory count. Each file
                // must hold a single range of the form 0-N.
                count = readIntFromFile("/sys/devices/system/cpu/possible")
                if (count == INVALID_VALUE) {
                    count = readIntFromFile("/sys/devices/system/cpu/present")
                }

                if (count == INVALID_VALUE) {
                    count = countCpuDirs() // Fallback to looking through the file system
                }
            } catch (se: SecurityException) {
                count = INVALID_VALUE
            } catch (npe: NullPointerException) {
                count = INVALID_VALUE
            }

            cpuCount = count
            return count
        }
    }

    /**
     * -1 means not yet known. INVALID_VALUE is a const, so it is inlined here even though it is
     * declared below.
     */
    private var cpuCount = INVALID_VALUE

    private const val INVALID_VALUE = -1

    private var maxCpuFreq = INVALID_VALUE

    /**
     * 最高频率
     */
    fun getMaxCpuFreq(): Int {
        if (maxCpuFreq != INVALID_VALUE) {
            return maxCpuFreq
        } else {

            try {

                var result = INVALID_VALUE

                // One sysfs file is read per core index, from 0 to count minus 1. If the count is
                // -1, the range is empty and the /proc fallback is used.
                val cores = DeviceInfo4.getCpuCoreCount()
                for (i in 0 until cores) {
                    val cmd = "/sys/devices/system/cpu/cpu$i/cpufreq/cpuinfo_max_freq"
                    val cpuInfoMaxFreqFile = File(cmd)
                    if (cpuInfoMaxFreqFile.exists() && cpuInfoMaxFreqFile.canRead()) {
                        val buf = ByteArray(128)
                        val stream = FileInputStream(cpuInfoMaxFreqFile)
                        try {
                            stream.read(buf)
                            var endIdx = 0
                            while (Character.isDigit(buf[endIdx].toChar()) && endIdx < buf.size) {
                                endIdx++
                            }

                            val str = String(buf, 0, endIdx)
                            val freqBound = Integer.parseInt(str)

                            // Keeps the largest value across cores. The sysfs value is in kHz, for
                            // example 2841600 for 2.84 GHz.
                            if (freqBound > result) {
                                result = freqBound
                            }
                        } catch (e: NumberFormatException) {
                        } finally {
                            stream.close()
                        }
                    }
                }

                if (result == INVALID_VALUE) {
                    // Multiplying the "cpu MHz" value by 1000 converts it to kHz to match sysfs. A
                    // missing line gives -1 × 1000 = -1000, which does not beat -1.
                    val freq = FileInputStream("/proc/cpuinfo").use { findNumberAfter("cpu MHz", it) } * 1000
                    if (freq > result) {
                        result = freq
                    }
                }
                // A -1 result is stored here too, but it equals the sentinel, so the next call
                // scans again.
                maxCpuFreq = result
                return result
            } catch (e: IOException) {
                return INVALID_VALUE // Operation failed
            }

        }
    }

    /**
     * Accepts names that are "cpu" followed only by digits, so "cpu0" and "cpu12" pass while
     * "cpufreq" and "cpuidle" fail. A bare "cpu" also passes, because the digit loop runs zero
     * times.
     */
    private val CPU_DIR_FILTER =
        FileFilter { pathname ->
            val path = pathname.name
            var check = false
            if (path.startsWith("cpu")) {
                for (i in 3 until path.length) {
                    if (!Character.isDigit(path[i])) {
                        return@FileFilter false
                    }
                }
                check = true
            }
            check
        }

    // Counts the cpuN directories under /sys/devices/system/cpu/, or -1 if they can't be listed.
    private fun countCpuDirs(): Int {
        val cpuInfo = File("/sys/devices/system/cpu/")
        val files = cpuInfo.listFiles(CPU_DIR_FILTER)

        // listFiles returns null when the directory is missing or cannot be listed, and that
        // becomes -1.
        return if (files == null) INVALID_VALUE else files.size
    }

    /**
     * Reads only the first line and hands it to parseCpuRange. Any IOException gives -1, and the
     * finally block closes the stream whether or not reading succeeded.
     */
    private fun readIntFromFile(fileLocation: String): Int {

        var inputStream: FileInputStream? = null

        try {
            inputStream = FileInputStream(fileLocation)
            val buffReader = BufferedReader(InputStreamReader(inputStream))

            val line = buffReader.readLine()

            buffReader.close()

            return parseCpuRange(line)
        } catch (e: IOException) {
            return INVALID_VALUE
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (e: IOException) {

                }
            }
        }
    }

    /**
     * Reads number string ranges like 0-2 & 0-11
     *
     * @param str Reads string in format of #-# to ranged number
     * @return The number of possible cores
     */
    private fun parseCpuRange(str: String?): Int {

        if (str != null) {
            // The match must cover the whole line and the range must start at 0. "0-7" gives 8,
            // while "0-3,5", "2-7" and "0" all give -1.
            if (str.matches("0-[\\d]+$".toRegex())) {
                val number = str.substring(2)
                val value = Integer.parseInt(number)
                return value + 1
            }
        }

        return INVALID_VALUE
    }

    fun getSupportedAbis(): Array<String> {
        // SUPPORTED_ABIS is used from API 21. Older levels return CPU_ABI, plus CPU_ABI2 when it
        // is non-empty.
        if (Build.VERSION.SDK_INT >= 21) {
            return Build.SUPPORTED_ABIS
        } else {
            val abi2 = Build.CPU_ABI2
            return if (!TextUtils.isEmpty(abi2)) {
                arrayOf(Build.CPU_ABI, abi2)
            } else {
                arrayOf(Build.CPU_ABI)
            }
        }
    }

    fun readHardware(): String {
        // A non-empty cache, whether it was read from /proc or set through setHardware, is
        // returned without reading the file.
        if (hardware.length > 0) {
            return hardware
        } else {

            var res = ""

            try {
                BufferedReader(FileReader("/proc/cpuinfo")).use { fd ->

                    while (true) {
                        val line = fd.readLine() ?: break
                        // Lowercases the line, then splits once on a colon followed by whitespace.
                        // "Hardware\t: Qualcomm" therefore yields "qualcomm", so values from /proc
                        // come back lowercase.
                        val split = line.lowercase(Locale.getDefault()).split(":\\s+".toRegex(), limit = 2).toTypedArray()
                        if (split[0].startsWith("hardware")) {
                            res = split[1]
                            break
                        }
                    }
                }
            } catch (e: IOException) {
                res = ""
            }

            // The Build.HARDWARE fallback is not lowercased, unlike the value from /proc.
            if (res.isEmpty()) {
                res = Build.HARDWARE
            }

            hardware = res
            return hardware
        }
    }

    private var hardware = ""

    /**
     * Overwrites the cache, so later calls to readHardware return this value without reading
     * /proc.
     */
    fun setHardware(hardShip: String) {
        hardware = hardShip
    }

    fun getHardware(): String {
        return hardware
    }


    /**
     * 获取国家/网络标识符
     */
    fun getNetworkCountryIso2(context: Context?): String {
        // Returns "unknow" when there is no context or READ_PHONE_STATE has not been granted;
        // otherwise the value is passed through from TelephonyManager.
        val networkCountryIso: String = if (context == null ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
        ) {
            "unknow"
        } else {
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            telephonyManager.networkCountryIso
        }
        return networkCountryIso
    }


    /**
     * 获取网络运营商名称
     */
    fun getNetworkOperatorName2(context: Context?): String {
        // Uses the same guard as the country lookup: "unknow" without a context or permission.
        val networkOperatorName: String = if (context == null ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
        ) {
            "unknow"
        } else {
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            telephonyManager.networkOperatorName
        }
        return networkOperatorName
    }

    @SuppressLint("MissingPermission")
    fun getSubscriberId2(context: Context?): String {
        // The condition is the positive form of the guard used above, so a missing context or
        // permission gives "unknow".
        return if (context != null && ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            telephonyManager.subscriberId
        } else {
            "unknow"
        }
    }

    fun getLocaleString(context: Context?): String {
        // From API 24 the first entry of the locale list is used. en_US gives "en-US", a locale
        // with only a language gives "fr", and a null context gives an empty string.
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context?.resources?.configuration?.locales?.get(0)
        } else {
            context?.resources?.configuration?.locale
        }

        return if (locale != null) {
            if (locale.country.isNotEmpty()) "${locale.language}-${locale.country}" else "${locale.language}"
        } else ""
    }


    fun copyToClipboard(value: String?, showTips: Boolean = true) {
        // Null or blank values are never copied. When showTips is set, a localized toast explains
        // why.
        if (value.isNullOrBlank()) {
            if (showTips) {
                AppUtils.showToast(LocaleManager.getText("copy_to_clipboard_empty"))
            }
            return
        }
        // The application context is used instead of a caller's, so this works without an
        // Activity.
        val clipboard: ClipboardManager = AppUtils.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", value))
        if (showTips) {
            AppUtils.showToast(LocaleManager.getText("copy_to_clipboard_finished"))
        }
    }

    fun readAssetText(context: Context?, fileName: String): String {
        if (context == null) return ""
        var result = ""
        try {
            val assetsFile = context.assets.open(fileName)
            // available() is taken as the full asset size and read in a single call. The bytes are
            // decoded with the platform default charset, which is UTF-8 on Android.
            val length = assetsFile.available()
            val buffer = ByteArray(length)
            assetsFile.read(buffer)
            assetsFile.close()
            result = String(buffer)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return result
    }

    fun getStatusBarHeight(context: Context): Int {
        var result = -1
        // Looks up the framework dimen by name. An id of 0 means it was not found, and the result
        // stays -1.
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resId > 0) {
            result = context.resources.getDimensionPixelSize(resId)
        }
        return result
    }

    fun isLocationEnabled(context: Context?): Boolean {
        if (context == null) return false
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val isGPSProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val isNetWorkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        // True when either the GPS provider or the network provider is on.
        return isGPSProvider || isNetWorkProvider
    }

    /**
     * 判断是否root
     */
    fun isRooted(): Boolean {
        val paths = arrayOf(
            "/system/bin/",
            "/system/xbin/",
            "/sbin/",
            "/system/sd/xbin/",
            "/system/bin/failsafe/",
            "/data/local/xbin/",
            "/data/local/bin/",
            "/data/local/"
        )

        // Only checks whether a file named su exists in each listed directory. Its existence alone
        // returns true, and no file is executed.
        for (path in paths) {
            val su = File("${path}su")
            if (su.exists()) {
                return true
            }
        }

        return false
    }

    /**
     * 判断 mac 是否有效：
     * 未传 excepts 时 "02:00:00:00:00:00" 无效，否则 excepts 中的地址无效
     */
    fun isValidMac(address: String, vararg excepts: String): Boolean {
        // When excepts are given, only the listed addresses are invalid, so
        // isValidMac("02:00:00:00:00:00", "x") is true.
        return if (excepts.isNotEmpty()) {
            var flag = true
            for (m in excepts) {
                if (address == m) {
                    flag = false
                    break
                }
            }
            return flag
        } else {
            return "02:00:00:00:00:00" != address
        }
    }

    fun isStorageLow(): Boolean {
        val file = Environment.getExternalStorageDirectory()
        val stat = StatFs(file.path)
        // Integer division truncates to whole MiB, so 209715199 bytes gives 199 and counts as low,
        // because the threshold is under 200.
        val freeMb: Long = stat.availableBytes / 1024 / 1024
        return freeMb < 200
    }
}
