/*
 * Holds the SDK's process-wide base information in one singleton. initSDKInfo fills private
 * defaults from the env config, the runtime config, the platform internals and the app's
 * combo_sdk_area string resource, and the caller-supplied callerInfo can override several of them.
 * Getters such as game(), deviceId(), domainPrefix() and gameBiz() resolve each value through
 * priorityValue. envInfo and game are lateinit, so initSDKInfo must run before game(),
 * targetGame() or any read of envInfo.
 */
package com.landaren.combo.info

import android.content.Context
import android.text.TextUtils
import com.torvinor.support.base.info.CallerInfo
import com.torvinor.support.base.info.EnvInfo
import com.torvinor.support.base.utils.DeviceUtils
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.config.EnvConfig
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.utils.PackageAreaEnvUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.net.URLEncoder
import java.util.Locale

/**
 * SDK 在使用过程中需要的基础信息
 */
object SDKInfo {

    /**
     * When this is non-null and isRedirect returns true for a method's fixed index, that method
     * hands its arguments to invocationDispatch and returns that result instead of running its own
     * body.
     */
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * current package area
     */
    private var currentPackageArea: String = "cn"

    /**
     * 调用方传入的Caller信息
     */
    val callerInfo = CallerInfo(
            "", "", "", "",
            if (ConfigCenter.currentConfig().isOversea)
                "en"
            else
                "zh-cn", "", ""
    )

    /**
     * 客户端类型
     */
    var clientType: Int = 2
        private set

    /**
     * 设备id
     */
    private var deviceId: String = ""
    /**
     * channelId and subChannelId start at 1 and are replaced in initSDKInfo by the runtime
     * config's channel_id and sub_channel_id extension values.
     */
    var channelId: Int = 1
        private set
    private var subChannelId: Int = 1
    /**
     * Set in initSDKInfo from the channel_version extension, falling back to comboVersion when
     * that value is absent.
     */
    var channelVersion: String = ""
        private set
    var payPlatformVersion: String? = null
        private set
    var portePlatformVersion: String? = null
        private set
    var comboVersion: String = "0.0.0"
        private set

    private var domainPrefix: String = ""

    private lateinit var game: String

    private var gameBiz: String = ""
    /**
     * Set in initSDKInfo: 0 when the env config is horizontal, otherwise 1.
     */
    var orientation: Int = 0
        private set

    lateinit var envInfo: EnvInfo
        private set

    @Volatile
    var hasFetchABTest: Boolean = false

    /**
     * 更新EnvInfo
     */
    fun updateWithEnv(env: Int) {
        m__m?.let {
            if (it.isRedirect(11)) {
                it.invocationDispatch(11,
                    this,
                    arrayOf(env))
                return
            }
        }
        // Only envInfo and callerInfo.gameBiz change here; domainPrefix, orientation and the other
        // fields keep their values from initSDKInfo.
        val envConfig = ConfigCenter.loadConfig(env)
        callerInfo.gameBiz = envConfig.gameBiz
        this.envInfo = envConfig.toEnvInfo()
    }

    /**
     * 更新EnvInfo
     */
    fun updateWithEnvAndGameBiz(env: Int, gameBiz: String) {
        m__m?.let {
            if (it.isRedirect(12)) {
                it.invocationDispatch(
                    12,
                    this,
                    arrayOf(env, gameBiz)
                )
                return
            }
        }
        // Writing callerInfo.gameBiz makes gameBiz() return this value whenever it is non-empty,
        // ahead of the gameBiz loaded at init.
        callerInfo.gameBiz = gameBiz
        this.envInfo = envInfoByEnvAndGameBiz(env, gameBiz)
    }

    /**
     * 获取EnvInfo
     */
    fun envInfoByEnvAndGameBiz(env: Int, gameBiz: String): EnvInfo {
        m__m?.let {
            if (it.isRedirect(13)) {
                return it.invocationDispatch(
                    13,
                    this,
                    arrayOf(env, gameBiz)
                ) as EnvInfo
            }
        }
        return ConfigCenter.loadConfig(env, gameBiz).toEnvInfo()
    }

    fun targetGame(): String {
        m__m?.let {
            if (it.isRedirect(14)) {
                return it.invocationDispatch(14, this, emptyArray()) as String
            }
        }
        // Resolves the same way as game(). Reading the lateinit game throws if initSDKInfo has not
        // run, even when callerInfo.game is set.
        return priorityValue(callerInfo.game, game)
    }

    fun deviceId(): String {
        m__m?.let {
            if (it.isRedirect(15)) {
                return it.invocationDispatch(15, this, emptyArray()) as String
            }
        }
        // The one-argument encode uses the platform default charset, so a space becomes '+'.
        return URLEncoder.encode(
            priorityValue(
                callerInfo.deviceId,
                deviceId
            )
        )
    }

    fun domainPrefix(): String {
        m__m?.let {
            if (it.isRedirect(16)) {
                return it.invocationDispatch(16, this, emptyArray()) as String
            }
        }
        return priorityValue(
            callerInfo.domainPrefix,
            domainPrefix
        )
    }

    fun gameBiz(): String {
        m__m?.let {
            if (it.isRedirect(17)) {
                return it.invocationDispatch(17, this, emptyArray()) as String
            }
        }
        return priorityValue(callerInfo.gameBiz, gameBiz)
    }

    fun game(): String {
        m__m?.let {
            if (it.isRedirect(18)) {
                return it.invocationDispatch(18, this, emptyArray()) as String
            }
        }
        return priorityValue(callerInfo.game, game)
    }

    fun subChannelId(): Int {
        m__m?.let {
            if (it.isRedirect(19)) {
                return it.invocationDispatch(19, this, emptyArray()) as Int
            }
        }
        // A value of 1 counts as unset. For example, a missing or "1" sub_channel_id in an "os"
        // package gives 0, while a configured 5 gives 5.
        return if (subChannelId == 1) {
            officialPackageChannelId()
        } else subChannelId
    }

    fun countryCode(): String? {
        m__m?.let {
            if (it.isRedirect(20)) {
                return it.invocationDispatch(20, this, emptyArray()) as String?
            }
        }
        // Returns the three-letter country of the default locale, for example "USA" for Locale.US.
        // It is empty when the locale has no country.
        val locale = Locale.getDefault()
        return locale.isO3Country
    }

    /**
     * 初始化SDK基础信息
     */
    fun initSDKInfo(context: Context) {
        m__m?.let {
            if (it.isRedirect(9)) {
                it.invocationDispatch(
                    9,
                    this,
                    arrayOf(context)
                )
                return
            }
        }
        val env = PackageAreaEnvUtils.getDefaultConfigEnv(context)
        val envConfig = ConfigCenter.loadConfig(env)
        val runtimeConfig = ConfigCenter.runtimeConfig()
        comboVersion = "2.21.0"
        payPlatformVersion = ComboInternal.payPlatformInternal()?.getPayPlatformVersion()
        portePlatformVersion = ComboInternal.passportPlatformInternal()?.getPortePlatformVersion()
        // A missing value falls back to 1, but a non-numeric one makes toInt throw, which stops
        // initialization.
        channelId = runtimeConfig.extensionValue("channel_id")?.toInt() ?: 1
        domainPrefix = envConfig.domainPrefix ?: ""
        gameBiz = envConfig.gameBiz
        orientation = if (envConfig.horizontal) 0 else 1
        clientType = runtimeConfig.load("client_type")?.toInt() ?: 2
        subChannelId = runtimeConfig.extensionValue("sub_channel_id")?.toInt() ?: 1


        // Runs before envInfo is assigned, so a failure earlier in this method leaves envInfo
        // uninitialized.
        initDeviceId(context)
        game = ConfigCenter.runtimeConfig().game()
        channelVersion = ConfigCenter.runtimeConfig().extensionValue("channel_version") ?: comboVersion
        envInfo = envConfig.toEnvInfo()

        // If the resource is not found, getIdentifier returns 0 and getString throws. The catch
        // then leaves currentPackageArea at "cn".
        try {
            // current package area
            val resId = context.resources.getIdentifier(
                "combo_sdk_area",
                "string",
                context.packageName.toString())
            currentPackageArea = context.resources.getString(resId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun initDeviceId(context: Context) {
        m__m?.let {
            if (it.isRedirect(10)) {
                it.invocationDispatch(
                    10,
                    this,
                    arrayOf(context)
                )
                return
            }
        }
        // Passes the application context so the device id lookup never holds a reference to the
        // caller's context.
        deviceId = DeviceUtils.getDeviceID(context.applicationContext)
    }

    private fun EnvConfig.toEnvInfo(): EnvInfo {
        m__m?.let {
            if (it.isRedirect(22)) {
                return it.invocationDispatch(
                    22,
                    this@SDKInfo,
                    arrayOf(this)
                ) as EnvInfo
            }
        }
        // Copies only env, appId and appKey from the config.
        return EnvInfo(this.env, this.appId, this.appKey)
    }

    /**
     * The default condition accepts only non-empty strings. For example, caller "" and callee "g1"
     * give "g1", while caller "g2" gives "g2". A null or non-String caller always yields callee
     * unless a custom condition is passed.
     */
    private fun <T> priorityValue(caller: T, callee: T, condition: (T) -> Boolean = {
        it is String && !TextUtils.isEmpty(it)
    }) : T {
        m__m?.let {
            if (it.isRedirect(23)) {
                return it.invocationDispatch(
                        23,
                        this,
                        arrayOf(caller, callee, condition)
                ) as T
            }
        }
        if (condition(caller)) {
            return caller
        }
        return callee
    }

    /**
     * 海外(os)包渠道为0，其他为1
     */
    private fun officialPackageChannelId(): Int {
        m__m?.let {
            if (it.isRedirect(21)) {
                return it.invocationDispatch(
                        21,
                        this,
                        emptyArray()
                ) as Int
            }
        }
        // "os" maps to 0, and any other area, including the default "cn", maps to 1.
        return if (currentPackageArea == "os") {
            0
        } else {
            1
        }
    }
}
