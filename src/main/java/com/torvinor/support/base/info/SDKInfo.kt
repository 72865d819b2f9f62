/*
 * Gathers the identity values the SDK sends, such as channel ids, client type, device id, game,
 * gameBiz, domain prefix and env info. `initSDKInfo` fills them from ConfigCenter's env-0 entry
 * and from runtime config extensions. The string getters prefer a non-empty value in `callerInfo`
 * and otherwise return the stored one. The update methods later replace `envInfo` and
 * `callerInfo.gameBiz`. ConfigCenter.init must come before `initSDKInfo`, and `initSDKInfo` before
 * reading `envInfo` or calling `game()`.
 */
package com.torvinor.support.base.info

import android.content.Context
import android.content.pm.ActivityInfo
import android.text.TextUtils
import com.torvinor.support.base.H
import com.torvinor.support.base.utils.DeviceUtils
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.config.EnvConfig
import java.net.URLEncoder
import java.util.Locale

/**
 * sdk需要用到的一些信息，如环境配置，组合sdk版本号等
 */
object SDKInfo {
    /**
     * Assigned only by `initSDKInfo` and the update methods; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var envInfo: EnvInfo
        private set

    /** 调用者信息 */
    val callerInfo = CallerInfo("", "", "", "", if (H.isOversea()) "en" else "zh-cn", "", "")

    /** 当前游戏 */
    private lateinit var game: String

    /** 客户端类型 */
    var clientType = 2
        private set

    /** 当前libcombo的渠道id，默认为1 */
    var channelId = 1
        private set

    /** libcomb的子渠道号 */
    private var subChannelId = 1

    /** 当前libcombo的渠道版本 */
    var channelVersion = ""
        private set

    /** 当前libcombo的版本 */
    var comboVersion = "0.0.0"
        private set

    /** 当前libcombo的设备id */
    private var deviceId = ""

    private var gameBiz = ""
    /** 环境配置中的域名前缀 */
    private var domainPrefix: String = ""

    var orientation: Int = 0
        private set

    private fun officialPackageChannelId() = if (H.isOversea()) 0 else 1

    /** 第一个值满足条件时取第一个值，否则取默认值 */
    private fun <T> priorityValue(configValue: T, orDefault: T, predicate: (T) -> Boolean = { it is String && !TextUtils.isEmpty(it) }): T {
        // The default predicate accepts only non-empty strings, so priorityValue("", "abc")
        // returns "abc" while priorityValue("x", "abc") returns "x".
        return if (predicate(configValue)) {
            configValue
        } else {
            orDefault
        }
    }

    private fun toEnvInfo(config: EnvConfig): EnvInfo {
        return EnvInfo(config.env, config.appId, config.appKey)
    }

    fun countryCode(): String? = Locale.getDefault().isO3Country

    /**
     * The one-argument URLEncoder.encode uses the platform default charset, so a space in the id
     * becomes "+".
     */
    fun deviceId() = URLEncoder.encode(priorityValue(callerInfo.deviceId, deviceId))
    fun domainPrefix() = priorityValue(callerInfo.domainPrefix, domainPrefix)

    /**
     * Only reads a config; ConfigCenter's current config is left unchanged.
     */
    fun envInfoByEnvAndGameBiz(env: Int, gameBiz: String): EnvInfo {
        // 读取环境配置来初始化
        ConfigCenter.loadConfig(env, gameBiz).run {
            return toEnvInfo(this)
        }
    }

    fun game() = priorityValue(callerInfo.game, game)

    fun gameBiz() = priorityValue(callerInfo.gameBiz, gameBiz)

    fun initDeviceId(context: Context) {
        deviceId = DeviceUtils.getDeviceID(context.applicationContext)
    }

    fun initSDKInfo(context: Context) {
        // Always starts from env 0, not from ConfigCenter's current config, so an earlier setEnv
        // has no effect here.
        val serverEnv = ConfigCenter.loadConfig(0)
        val config = ConfigCenter.runtimeConfig()
        comboVersion = "2.4.0.4"

        orientation = if (!serverEnv.horizontal) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

        // A missing key gives 1, but a non-numeric value makes toInt throw NumberFormatException.
        channelId = config.extensionValue("channel_id")?.toInt() ?: 1
        domainPrefix = serverEnv.domainPrefix ?: ""
        gameBiz = serverEnv.gameBiz
        clientType = config.load("client_type")?.toInt() ?: 2
        subChannelId = config.extensionValue("sub_channel_id")?.toInt() ?: 1

        // 初始化设备id
        initDeviceId(context)

        game = ConfigCenter.runtimeConfig().game()

        channelVersion = ConfigCenter.runtimeConfig().extensionValue("channel_version")
                ?: comboVersion

        envInfo = toEnvInfo(serverEnv)
    }

    fun subChannelId(): Int {
        // A value of 1 counts as unset: it returns 0 when oversea and 1 otherwise, so an explicit
        // 1 still becomes 0 in the oversea case.
        return if (SDKInfo.subChannelId == 1) officialPackageChannelId() else subChannelId
    }

    fun targetGame(): String {
        return priorityValue(callerInfo.game, game)
    }

    fun updateWithEnv(env: Int) {
        ConfigCenter.loadConfig(env).run {
            // Copying the config's gameBiz into callerInfo makes gameBiz() return it from now on;
            // an unknown env copies the first config's gameBiz.
            callerInfo.gameBiz = this.gameBiz
            envInfo = toEnvInfo(this)
        }
    }

    fun updateWithEnvAndGameBiz(env: Int, gameBiz: String) {
        // An empty gameBiz is stored too: gameBiz() then falls back to the stored value, and the
        // lookup matches by env only.
        callerInfo.gameBiz = gameBiz
        envInfo = envInfoByEnvAndGameBiz(env, gameBiz)
    }
}
