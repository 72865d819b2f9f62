/*
 * Holds the mutable state of one cloud-game launch in a single process-wide object: server
 * address, dispatch result, codec, bitrate tiers, language, timestamps and flags, none of it
 * synchronized. Remote values read from Box (sensor levels, network-state config, fps list,
 * bad-fps ratio, language map) are parsed through JsonUtils, and a built-in default replaces any
 * value that is missing or unparsable. getLaunchCommandLine chooses between a cached string,
 * buildSdkCmdLine and buildCmdLine; buildCmdLine appends screen metrics, a resolved language code
 * and a Base64 JSON device description. Language resolution reads the stored code, falls back to
 * matching the system locale, and writes the matched code back to shared preferences. Bitrate
 * tiers are rebuilt into bitrateItems by applyBitrateConfig or resetBitrateConfig, which pick the
 * selected tier in different ways.
 */
package zennorio.launch

import app.util4.putString
import android.app.Activity
import android.content.Context
import android.os.Build
import app.build.BuildConfig
import app.dialog.SdkHolderLocator
import app.h5log.H5LogReporter
import app.h5log.LoginManager2
import app.log.Logger
import app.sdk.ApplicationHolder
import com.landaRen.support.utils.Base64Utils
import app.util4.DeviceInfo4
import app.util4.DeviceInfo3
import app.util4.GpuInfo
import app.util4.JsonUtils
import app.util4.ScreenUtils2
import app.util4.SettingsStore
import app.util4.AppUtils.isDebugPanelEnabled
import app.util4.isLowEndDevice
import app.util4.AppUtils.isTextEmpty
import app.util4.AppUtils.urlEncode
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.manager.ObrevoStep
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.gamecloud.playcenter.entity.BitrateConfig
import com.landaren.gamecloud.playcenter.entity.BitrateItem
import com.landaren.gamecloud.playcenter.entity.FloatFpsRecyclerViewListBean
import com.landaren.gamecloud.playcenter.entity.FloatMlRecyclerViewBean
import com.landaren.gamecloud.playcenter.entity.NetStateConfig
import com.landaren.gamecloud.playcenter.entity.SensorLevels
import java.math.BigDecimal
import java.util.UUID
import org.json.JSONObject

object ZennoRioConfig {

    // ══════════════════════════════════ 状态字段 ══════════════════════════════════
    private var streaming = false
    private var gameStarted = false
    private var sdkInit = false
    private var lowLatency = false
    private var adaptiveBitrate = true
    private var fpsAdaptive = true
    private var runningInBackground = false
    private var sdkCmdEnabled = false
    private var startTimestamp: Long = 0
    private var sessionId: Long = 0
    private var dispatchTimestamp: Long = 0

    private var serverIp = ""
    private var serverPort = ""
    private var launchLanguage = ""
    private var gameId = ""
    private var cloudCmdLine = ""
    private var wlDispatchMsg = ""
    private var transNo = ""
    /**
     * Starts as H265 until setCodecType replaces it with a string such as CODEC_H264.
     */
    private var codecType = CODEC_H265
    private var dispatchCode = 0
    /**
     * -1 means no index has been stored; this object only stores and returns the value.
     */
    private var selectedIndex = -1
    private var bitrateConfig: BitrateConfig? = null

    /**
     * getLaunchCommandLine returns this whole string unchanged as the launch command line when the
     * debug panel is enabled and the string is non-empty.
     */
    private var cachedDeviceInfo = ""

    // ══════════════════════════════════ 配置 Map ══════════════════════════════════
    private val cloudParams: HashMap<String, Any> = hashMapOf(
        "ip" to "",
        "port" to "",
        "cf" to "",
        "gamePath" to "",
        "wlEnv" to 1,
        "gameId" to "",
        "connectType" to 1,
    )

    /**
     * Lowercase language codes mapped to numeric ids. buildSdkCmdLine only looks up
     * DEFAULT_LANGUAGE, so "zh-cn" gives 2. getLanguageIds hands out this same mutable map.
     */
    private val languageIds: HashMap<String, Int> = hashMapOf(
        "en" to 1,
        "zh-cn" to 2,
        "zh-tw" to 3,
        "fr" to 4,
        "de" to 5,
        "es" to 6,
        "pt" to 7,
        "ru" to 8,
        "jp" to 9,
        "kr" to 10,
        "th" to 11,
        "vn" to 12,
        "id" to 13,
    )

    // ══════════════════════════════════ 远程配置 ══════════════════════════════════
    private val bitrateItems = mutableListOf<FloatMlRecyclerViewBean>()
    /**
     * Initializers run in declaration order when the object is first accessed, so the first access
     * reads Box. loadNetStateConfig falls back to DEFAULT instead of returning null.
     */
    private var netStateConfig: NetStateConfig = loadNetStateConfig()
    /**
     * Stays null when fromJson3 yields no object for the Box string.
     */
    private var sensorLevels: SensorLevels? = loadSensorLevels()

    /**
     * 加载sensorLevels配置
     */
    fun loadSensorLevels(): SensorLevels? {
        return JsonUtils.fromJson3(
            Box.getRawString("android_sensor_levels", ""),
            SensorLevels::class.java,
        )
    }

    // ══════════════════════════════════ 核心方法 ══════════════════════════════════

    fun refreshSensorLevels() {
        // Replaces the cached value even when the new read yields null.
        sensorLevels = loadSensorLevels()
    }

    fun getSensorLevels(): SensorLevels? = sensorLevels

    fun getServerPort(): String {
        return serverPort
    }

    fun isFpsAdaptive(): Boolean = fpsAdaptive

    fun isAdaptiveBitrate(): Boolean = adaptiveBitrate

    fun isRunningInBackground(): Boolean = runningInBackground

    fun setRunningInBackground(value: Boolean) {
        runningInBackground = value
    }

    fun getDispatchTimestamp(): Long = dispatchTimestamp

    fun setDispatchTimestamp(value: Long) {
        dispatchTimestamp = value
    }

    fun getTransNo(): String = transNo

    fun setTransNo(value: String) {
        transNo = value
    }

    fun getCloudCmdLine(): String = cloudCmdLine

    /** 拼接云游戏启动命令行 */
    fun buildCmdLine(
        activity: Activity,
        isDirectLink: Boolean,
        screenWidth: Int = 0,
        screenHeight: Int = 0,
    ): String {
        val pipeSuffix = "obrevo"

        // 必要参数
        var cmd = if (!isDirectLink) "-is_sdk_proxy 1 " else " " + buildString {
            val variant = if ("hk4e_cn".startsWith("hk4e")) "-user_ip 203.0.113.10 "
            else "-user_ip 203.0.113.10:7435 "
            append(variant)
            // The user screen and language arguments are added only for a direct link. Otherwise
            // the command starts with "-is_sdk_proxy 1 " and carries none of them.
            append("-user_screen_dpi ${ScreenUtils2.getScreenDensity(activity)} ")
            // A positive width or height passed in overrides the measured value. For example,
            // screenWidth 1920 gives "-user_screen_width 1920 ", and the default 0 uses
            // ScreenUtils2.
            append(if (screenWidth > 0) "-user_screen_width $screenWidth " else "-user_screen_width ${ScreenUtils2.getScreenWidth(activity)} ")
            append(if (screenHeight > 0) "-user_screen_height $screenHeight " else "-user_screen_height ${ScreenUtils2.getScreenHeight(activity)} ")
            // resolveLanguageCode also writes the matched code to shared preferences, so building
            // a command line changes stored state.
            append("-user_system_language ${resolveLanguageCode(activity)} ")
        }

        // PIPE 通道
        if (pipeSuffix == "obrevo") {
            // Each token ends with a space so the next append needs no separator. For a non-direct
            // link the result reads "-is_sdk_proxy 1 -platform_type cloud_android -pipe_name
            // obrevo -device_info <base64> -is_cloud 1".
            cmd += "-platform_type cloud_android "
            cmd += "-pipe_name obrevo "
        } else {
            cmd += if (!isDirectLink) "-pipe_name mihoyo " else " "
        }

        // 设备信息
        val deviceInfo = if ("hk4e_cn".startsWith("hk4e")) buildDeviceInfoForHk4e(activity)
        else buildDeviceInfo()
        // The Base64 device info contains no spaces, so it stays a single token, and "-is_cloud 1"
        // closes the string with no trailing space.
        cmd += "-device_info $deviceInfo -is_cloud 1"

        return cmd
    }

    fun getDefaultMode(): Int = DEFAULT_MODE

    fun setSessionId(value: Long) {
        sessionId = value
    }

    /**
     * applyBitrateConfig(config)
     * 先清空 bitrateItems，再填充档位列表；旧选中值跨档位保留（按 id 匹配）。
     */
    fun applyBitrateConfig(config: BitrateConfig?) {
        // A null config returns at once and leaves both the previous bitrateConfig and the current
        // items in place.
        bitrateConfig = config ?: return

        // 保存旧选中值
        val oldSelectedId = bitrateItems.firstOrNull { it.selected }?.id ?: -1L
        // The old selection has to be read before clearing, because the new beans are built from
        // config data that carries no selection.
        bitrateItems.clear()

        for (item: BitrateItem in config.bitrateList) {
            FloatMlRecyclerViewBean().let { bean ->
                bean.name = item.name
                bean.name_i18n = item.name_i18n ?: ""
                bean.top = item.top
                bean.bottom = item.bottom
                bean.id = item.id
                bitrateItems.add(bean)
            }
        }
        // After this point the tier whose id equals the old selected id is marked selected. If
        // none was selected before (-1) or that id is gone, nothing is marked, and
        // getSelectedBitrate falls back to the first tier.
        if (bitrateItems.isEmpty()) return

        // 恢复旧选中值（按 id 匹配）
        bitrateItems.find { it.id == oldSelectedId }?.apply { selected = true }
    }

    fun getBitrateConfig(): BitrateConfig? = bitrateConfig

    fun setBitrateConfig(config: BitrateConfig?) {
        bitrateConfig = config
    }

    /**
     * Returns the live list, which both bitrate methods clear and refill, so a caller holding it
     * sees those changes.
     */
    fun getBitrateItems(): List<FloatMlRecyclerViewBean> = bitrateItems

    fun getServerIp(): String {
        return serverIp
    }

    fun setServerIp(value: String) {
        serverIp = value
    }

    fun getDispatchCode(): Int = dispatchCode

    /**
     * Returns the first tier marked selected, otherwise the first tier. For example, with three
     * tiers and none selected, the first tier is returned, and with no tiers the result is null.
     */
    fun getSelectedBitrate(): FloatMlRecyclerViewBean? {
        if (bitrateItems.isEmpty()) return null

        // 优先返回已选中的
        val selected = bitrateItems.find { it.selected }
        if (selected != null) return selected

        // 兜底返回第一个档位
        return bitrateItems[0]
    }

    fun getNetStateConfig(): NetStateConfig = netStateConfig

    fun setGameStarted(value: Boolean) {
        gameStarted = value
    }

    fun setGameId(value: String) {
        gameId = value
    }

    fun setSdkCmdEnabled(value: Boolean) {
        sdkCmdEnabled = value
    }

    fun getGameId(): String = gameId

    fun setCloudCmdLine(value: String) {
        cloudCmdLine = value
    }

    fun refreshNetStateConfig() {
        netStateConfig = loadNetStateConfig()
    }

    /**
     * loadNetStateConfig() — 从 Box 读取并解析 NetStateConfig；解析失败或无效时返回 DEFAULT。
     */
    fun loadNetStateConfig(): NetStateConfig {
        // A null parse result or a result whose isValid() is false both yield
        // NetStateConfig.DEFAULT, so this method never returns null.
        return JsonUtils.fromJson3(
            Box.getRawString("net_state_config", ""),
            NetStateConfig::class.java
        )?.let { parsed -> if (parsed.isValid()) parsed else NetStateConfig.DEFAULT }
            ?: NetStateConfig.DEFAULT
    }

    fun getCachedDeviceInfo(): String = cachedDeviceInfo

    /**
     * Returns the live map, which starts with the keys ip, port, cf, gamePath, wlEnv, gameId and
     * connectType; callers edit it in place.
     */
    fun getCloudParams(): HashMap<String, Any> = cloudParams

    fun getWlDispatchMsg(): String = wlDispatchMsg

    fun setWlDispatchMsg(value: String) {
        wlDispatchMsg = value
    }

    fun isSdkInit(): Boolean = sdkInit

    fun setSdkInit(value: Boolean) {
        sdkInit = value
    }

    fun isGameStarted(): Boolean = gameStarted

    fun getCodecType(): String = codecType

    fun getStartTimestamp(): Long = startTimestamp

    fun getSessionId(): Long = sessionId

    /**
     * Carries the same values as the direct-link arguments of buildCmdLine, as JSON with the keys
     * dpi, w, h, lang and di, but always uses the measured screen size. It also saves the language
     * through resolveLanguageCode.
     */
    fun buildScreenInfoJson(activity: Activity): String {
        val deviceInfo = if ("hk4e_cn".startsWith("hk4e")) {
            buildDeviceInfoForHk4e(activity)
        } else {
            buildDeviceInfo()
        }
        val map = mapOf<String, Any?>(
            "dpi" to ScreenUtils2.getScreenDensity(activity),
            "w" to ScreenUtils2.getScreenWidth(activity),
            "h" to ScreenUtils2.getScreenHeight(activity),
            "lang" to resolveLanguageCode(activity),
            "di" to deviceInfo,
        )
        return JsonUtils.GSON.toJson(map)
    }

    fun setLanguageCode(value: String) {
        launchLanguage = value
    }

    fun setAdaptiveBitrate(value: Boolean) {
        adaptiveBitrate = value
    }

    fun getLanguageCode(): String = launchLanguage

    fun getLanguageIds(): HashMap<String, Int> = languageIds

    /**
     * 调试面板开启时优先使用缓存的命令行，其次在 sdkCmdEnabled 时使用 SDK 格式命令行；
     * 否则拼接普通命令行。
     */
    fun getLaunchCommandLine(
        activity: Activity,
        isDirectLink: Boolean,
        screenWidth: Int = 0,
        screenHeight: Int = 0,
    ): String {
        // The debug-panel check runs up to twice. The first two branches ignore isDirectLink and
        // the screen overrides, and the SDK branch passes an empty sdk argument.
        return when {
            isDebugPanelEnabled(activity) && cachedDeviceInfo.isNotEmpty() -> cachedDeviceInfo
            isDebugPanelEnabled(activity) && sdkCmdEnabled -> buildSdkCmdLine(activity, "")
            else -> buildCmdLine(activity, isDirectLink, screenWidth, screenHeight)
        }
    }

    fun setCodecType(value: String) {
        codecType = value
    }

    fun setServerPort(value: String) {
        serverPort = value
    }

    fun setStartTimestamp(value: Long) {
        startTimestamp = value
    }

    fun setNetStateConfig(value: NetStateConfig) {
        netStateConfig = value
    }

    fun getSelectedIndex(): Int = selectedIndex

    fun setSelectedIndex(value: Int) {
        selectedIndex = value
    }

    fun setFpsAdaptive(value: Boolean) {
        fpsAdaptive = value
    }

    // ══════════════════════════════════ 内部辅助 ══════════════════════════════════

    /** 将语言码匹配为 Box 配置中的标准语言码 */
    fun matchLanguageCode(gameLanguageCode: String): String {
        // 0. 空即默认
        if (gameLanguageCode.isTextEmpty()) {
            // Empty input takes the build default: "en-US" for overseas builds, otherwise "zh-CN".
            return if (BuildConfig.isOversea) "en-US" else "zh-CN"
        }

        // 1. 从 Box 取映射（失败兜底为默认语言）
        var systemCode = ""
        try {
            // The inline JSON is the fallback handed to Box when it has no "language_system_code"
            // entry.
            val jsonStr = Box.getRawString(
                "language_system_code",
                """{"zh":"zh-CN","zh-cn":"zh-CN","zh-tw":"zh-TW","zh-TW":"zh-TW","en":"en-US","ja":"ja-JP","ko":"ko-KR","es":"es-ES","fr":"fr-FR","id":"id-ID","in":"id-ID","pt":"pt-PT","ru":"ru-RU","th":"th-TH","vi":"vi-VN","de":"de-DE","tr":"tr-TR","it":"it-IT"}"""
            )
            val originCode = JsonUtils.fromJsonMap<String>(jsonStr)
            // This log makes a second Box read with an empty fallback, so it shows only the remote
            // value.
            Logger.d("Box language_system_code = " + Box.getRawString("language_system_code", ""))
            Logger.d("getMatchBoxLanguageStandardCode : languageSystemCodeMap = $originCode")

            // If the map parses to null, systemCode stays empty and the final fallback supplies
            // the build default.
            if (originCode != null) {
                // An exact, case-sensitive key match wins. With the inline map, "zh-tw" gives
                // "zh-TW" and "in" gives "id-ID".
                if (originCode.containsKey(gameLanguageCode)) {
                    systemCode = originCode[gameLanguageCode] ?: ""
                } else if (gameLanguageCode.indexOf("-") == -1) {
                    systemCode = if (BuildConfig.isOversea) "en-US" else "zh-CN"
                } else {
                    // Only the part before the first hyphen is looked up. "en-GB" becomes "en" and
                    // then "en-US", and "pt-BR" becomes "pt" and then "pt-PT". Case still matters,
                    // so "EN-gb" becomes "EN" and then the default.
                    val sub = gameLanguageCode.slice(0..gameLanguageCode.indexOf("-") - 1)
                    Logger.d("getMatchBoxLanguageStandardCode : subLanguageCode = $sub")
                    systemCode = originCode[sub] ?: if (BuildConfig.isOversea) "en-US" else "zh-CN"
                }
            }
        } catch (_: Exception) {
            // Any failure while reading or parsing the map gives the build default, not an
            // exception.
            systemCode = if (BuildConfig.isOversea) "en-US" else "zh-CN"
        }

        // 2. 最终兜底
        if (systemCode.isTextEmpty()) {
            // Also covers a map entry whose value is an empty string.
            systemCode = if (BuildConfig.isOversea) "en-US" else "zh-CN"
        }
        Logger.d("getMatchBoxLanguageStandardCode : gameLanguageCode to system code = $systemCode")
        return systemCode
    }

    fun isSdkCmdEnabled(): Boolean = sdkCmdEnabled

    // ═══════════════════════════════════════════════════════
    // 输出: sdk=... systemVersion=... deviceName=... languageType=...
    //       deviceInfo=operatingSystem:...&deviceModel:...&processorCount=N&
    //       processorType=...&systemMemorySize:N
    //       mobile=1 dpi=N width=N height=N
    // ═══════════════════════════════════════════════════════

    fun buildSdkCmdLine(activity: Activity, sdkCmdLine: String): String {
        // Tokens are separated by spaces, and each string value is URL-encoded so that spaces
        // inside it cannot split a token. CPU count and memory are numbers and are written as they
        // are. languageType is always the id of DEFAULT_LANGUAGE, whatever language was resolved.
        var cmd = "sdk=${sdkCmdLine.urlEncode()}"
        cmd += " systemVersion=${DeviceInfo3.getOsInfo().urlEncode()}"
        cmd += " deviceName=${DeviceInfo3.getDeviceName(ApplicationHolder.getApplication()).urlEncode()}"
        cmd += " languageType=${languageIds[DEFAULT_LANGUAGE]}"
        cmd += " deviceInfo="
        cmd += "operatingSystem:${DeviceInfo3.getOsInfo().urlEncode()}"
        cmd += "&deviceModel:${DeviceInfo3.getDeviceModel().urlEncode()}"
        cmd += "&processorCount=${DeviceInfo3.getCpuCount()}"
        cmd += "&processorType=${DeviceInfo3.getCpuName().urlEncode()}"
        cmd += "&systemMemorySize:${DeviceInfo3.getMemoryMb()}"
        cmd += " mobile=1"
        cmd += " dpi=${ScreenUtils2.getScreenDensity(activity)}"
        cmd += " width=${ScreenUtils2.getScreenWidth(activity)}"
        cmd += " height=${ScreenUtils2.getScreenHeight(activity)}"
        return cmd
    }

    fun setCachedDeviceInfo(value: String) {
        cachedDeviceInfo = value
    }

    /** 语言码规范化：先查 SP → 再查系统 Locale → 兜底默认 */
    fun resolveLanguageCode(context: Context): String {
        // The stored code takes priority, and the system locale is matched only when nothing is
        // stored. The locale is still read every time, so an exception while reading it replaces
        // even a stored code with the build default.
        var gameLanguageCode = SPUtils.getSharedPreferences().getString(SP_KEY_GAME_LANGUAGE_CODE, "")
        Logger.d("getLanguageCodeToGame : gameLanguageCode = $gameLanguageCode")

        try {
            val systemLanguageCode = DeviceInfo4.getLocaleString(context)
            Logger.d("getLanguageCode : systemLanguageCode = $systemLanguageCode")
            if (gameLanguageCode.isNullOrEmpty()) {
                gameLanguageCode = matchLanguageCode(systemLanguageCode)
            }
        } catch (_: Exception) {
            gameLanguageCode = if (BuildConfig.isOversea) "en-US" else "zh-CN"
        }

        val languageCode = if (gameLanguageCode.isNullOrEmpty()) {
            if (BuildConfig.isOversea) "en-US" else "zh-CN"
        } else {
            gameLanguageCode
        }

        // The saved value goes through matchLanguageCode again. Matched codes survive this round
        // trip: "en-US" is not a key, so its prefix "en" maps back to "en-US".
        saveGameLanguage(languageCode)
        return languageCode
    }

    fun setSensorLevels(value: SensorLevels?) {
        sensorLevels = value
    }

    /** 设备信息 JSON，Base64 编码后返回 */
    fun buildDeviceInfo(): String {
        // serial_number joins a fresh random UUID with the user id, so every call returns a
        // different encoded string.
        val info = JSONObject().apply {
            put("operationSystem", DeviceInfo3.getOsInfo())
            put("deviceModel", "${Build.MODEL}(${Build.MANUFACTURER})")
            put("processorCount", DeviceInfo3.getCpuCount())
            put("processorFrequency", DeviceInfo3.getCpuMaxFreq())
            put("processorType", DeviceInfo3.getCpuName())
            put("systemMemorySize", DeviceInfo3.getMemoryMb())
            put("DeviceSoC", DeviceInfo3.getCpuName())
            put("serial_number", "${UUID.randomUUID()}_${LoginManager2.getUserId()}")
        }
        return Base64Utils.encode(info.toString().toByteArray())
    }

    fun setDispatchCode(value: Int) {
        dispatchCode = value
    }

    fun isStreaming(): Boolean = streaming

    fun setStreaming(value: Boolean) {
        streaming = value
    }

    /**
     * Uses the stored fps when it is positive, otherwise the remote default; a stored 0 leads to
     * the fps_list default, or 60.
     */
    fun getPreferredFps(context: Context): Int {
        return SettingsStore.getInt(
            context, SP_KEY_CLOUD_GAME_FPS
        ).takeIf { it > 0 } ?: getDefaultFps()
    }

    fun getDefaultFps(): Int = try {
        // A missing fps_list string, a null parse or a null default field all give DEFAULT_FPS. An
        // exception is logged and also gives 60.
        val fpsJson = Box.getRawString("fps_list", "")
        if (!fpsJson.isNullOrEmpty()) {
            JsonUtils.fromJson3(fpsJson, FloatFpsRecyclerViewListBean::class.java)?.default
                ?: DEFAULT_FPS
        } else DEFAULT_FPS
    } catch (e: Exception) {
        Logger.d("getDefaultFps exception: ${e.message}")
        DEFAULT_FPS
    }

    /**
     * Normalizes before storing, so the preferences hold only matched codes such as "zh-CN".
     */
    fun saveGameLanguage(gameLanguageCode: String) {
        SPUtils.getSharedPreferences().putString(SP_KEY_GAME_LANGUAGE_CODE, matchLanguageCode(gameLanguageCode))
    }

    /**
     * getActivityResolution(activity)
     * 多窗口：getScreenLongSide/ShortSide；单窗口：getRealScreenWidth/Height。
     */
    fun getActivityResolution(activity: Activity): IntArray {
        val isInMultiWindowMode: Boolean
        // Multi-window mode exists from API 24; there the pair is the long side then the short
        // side. Otherwise it is the real screen width then height.
        val wh = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode) {
            isInMultiWindowMode = true
            intArrayOf(DeviceInfo3.getScreenLongSide(activity), DeviceInfo3.getScreenShortSide(activity))
        } else {
            isInMultiWindowMode = false
            intArrayOf(ScreenUtils2.getRealScreenWidth(activity), ScreenUtils2.getRealScreenHeight(activity))
        }
        Logger.d("getActivityResolution : activity.isInMultiWindowMode = $isInMultiWindowMode, ${wh[0]}x${wh[1]}")

        // 低端机且 streaming 时返回 0x0
        if (isLowEndDevice() && streaming) {
            return intArrayOf(0, 0)
        }
        // 暂存启动时分辨率，值格式 "WxH"
        SPUtils.getSharedPreferences().putString(
            SP_KEY_GAME_START_RESOLUTION, "${wh[0]}x${wh[1]}"
        )
        // 通过 SdkHolderService 过滤分辨率
        return SdkHolderLocator.getService()?.filterResolution(wh) ?: wh
    }

    fun isBadFps(context: Context?, fps: Int): Boolean {
        // The ratio must lie in (0, 1], otherwise 0.5 is used, and it is then rounded half-up to
        // one decimal. For example, 0.47 becomes 4.7, rounds to 5 and gives 0.5; 0 or 1.3 give
        // 0.5.
        val badFpsPercentage = Box.getDouble("bad_fps_percentage", 0.5).let {
            if (it <= 0 || it > 1) 0.5 else it
        }.let {
            // 四舍五入保留一位小数
            BigDecimal(it * 10).setScale(0, java.math.RoundingMode.HALF_UP).toDouble() / 10
        }

        // Falls back to the constant 60, not to the fps_list default that getPreferredFps uses.
        val selectedFps = SettingsStore.getInt(
            context, SP_KEY_CLOUD_GAME_FPS
        ).takeIf { it > 0 } ?: DEFAULT_FPS
        val badFpsLine = badFpsPercentage * selectedFps
        Logger.info("BadNetwork isBadFps : badFpsPercentage = $badFpsPercentage, fps = $fps, fpsThrottle = $badFpsLine")
        // The comparison is strict. With ratio 0.5 and a selected 60 fps the line is 30.0, so 29
        // counts as bad and 30 does not.
        return fps < badFpsLine
    }

    /**
     * Contains no random part, so repeated calls give the same string on one device. The %d fields
     * require integer values for the CPU count and the memory, and formatting uses the default
     * locale.
     */
    fun buildDeviceInfoForHk4e(activity: Activity): String {
        val info = JSONObject().apply {
            put("deviceName", DeviceInfo3.getDeviceName(activity))
            put("systemVersion", DeviceInfo3.getOsInfo())
            val deviceInfo = java.lang.String.format(
                "operatingSystem:%s&deviceModel:%s&processorCount=%d&processorType=%s&systemMemorySize:%d&graphicsDeviceName:%s",
                DeviceInfo3.getOsInfo(), DeviceInfo3.getDeviceModel(),
                DeviceInfo3.getCpuCount(), DeviceInfo3.getCpuName(),
                DeviceInfo3.getMemoryMb(), GpuInfo.renderer
            )
            put("deviceInfo", deviceInfo)
        }
        return Base64Utils.encode(info.toString().toByteArray())
    }

    fun isLowLatency(): Boolean = lowLatency

    fun setLowLatency(value: Boolean) {
        lowLatency = value
    }

    /**
     * Sets all four dispatch fields together; resetDispatchInfo returns them to their initial
     * empty or zero values.
     */
    fun setDispatchInfo(wlDispatchMsg: String, timestamp: Long, transNo: String, code: Int) {
        this.wlDispatchMsg = wlDispatchMsg
        dispatchTimestamp = timestamp
        this.transNo = transNo
        dispatchCode = code
    }

    fun resetDispatchInfo() {
        wlDispatchMsg = ""
        dispatchTimestamp = 0
        transNo = ""
        dispatchCode = 0
    }

    /**
     * Unlike applyBitrateConfig, this stores a null config too and clears the items before
     * checking for null. The selection comes from the persisted tier id, not from the in-memory
     * selection.
     */
    fun resetBitrateConfig(config: BitrateConfig?) {
        bitrateConfig = config
        // The step is reported before the null check, so a null config is reported as "bitrate is
        // null".
        H5LogReporter.getInstance().reportStep("obrevo", LinkedHashMap(), ObrevoStep.SET_BITRATE, "bitrate is $config")

        bitrateItems.clear()
        if (config == null) return

        // 优先使用 remote configured default_gear，未配置则兜底 0
        val defaultBitrateIndex = config.defaultGear.takeIf { it != -1 } ?: 0

        // defaultGear -1 means no remote default and maps to index 0.
        for (item in config.bitrateList) {
            val bean = FloatMlRecyclerViewBean()
            bean.name = item.name
            bean.name_i18n = item.name_i18n ?: ""
            bean.top = item.top
            bean.bottom = item.bottom
            bean.id = item.id
            bitrateItems.add(bean)
        }

        if (bitrateItems.isEmpty()) return

        // A stored id of -1 is treated as no saved choice.
        val id = SettingsStore.getLong(
            ApplicationHolder.getApplication(), "mihoyo_app_last_select_ml_id"
        )
        if (id != -1L) {
            var selected = false
            for (item in bitrateItems) {
                if (item.id == id) {
                    item.selected = true
                    selected = true
                    break
                }
            }
            // A saved id that matches no tier falls back to the defaultGear index, and an index
            // out of range falls back to the first tier. For example, defaultGear 5 with 3 tiers
            // selects tier 0.
            if (!selected) {
                val bean = bitrateItems.getOrNull(defaultBitrateIndex)
                if (bean != null) bean.selected = true else bitrateItems[0].selected = true
            }
        } else {
            val bean = bitrateItems.getOrNull(defaultBitrateIndex)
            if (bean != null) bean.selected = true else bitrateItems[0].selected = true
        }
    }

    // ── SP keys ──
    private const val SP_KEY_GAME_LANGUAGE_CODE = "key_game_language_code"
    /**
     * Also read by getPreferredFps and isBadFps; zero or negative stored values count as unset.
     */
    private const val SP_KEY_CLOUD_GAME_FPS = "mihoyo_app_last_select_fps"
    private const val SP_KEY_GAME_START_RESOLUTION = "key_start_game_resolution"

    // ── 常量 ──
    private const val DEFAULT_FPS = 60

    const val DISABLED_VALUE = 0
    const val ENABLED_VALUE = 1
    const val CODEC_H264 = "H264"
    const val CODEC_H265 = "H265"
    const val DEFAULT_TIMEOUT = 5000
    const val IS_DEBUG = false
    /**
     * Used by buildSdkCmdLine as the key into languageIds.
     */
    const val DEFAULT_LANGUAGE = "zh-cn"
    const val IS_ENABLED = true
    /**
     * Returned by getDefaultMode.
     */
    const val DEFAULT_MODE = 1
}
