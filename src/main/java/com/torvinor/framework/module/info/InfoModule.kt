/*
 * Stores caller-supplied game, language and environment details in SDKInfo.callerInfo, and answers
 * queries about channel, device, language and audio output. Calls arrive as method-name strings
 * through the nested Dispatcher. Its invoke routes the setters and returns nothing, and its
 * invokeReturn routes the getters, which return strings. Setting the environment runs
 * setEnvInternal, which prepares the device id, ConfigCenter, the fingerprint proxy and every
 * registered module, then pulls client config and starts reporting. After that isSetEnv is true,
 * so a domain prefix only takes effect if it is sent before the environment is set.
 */
package com.torvinor.framework.module.info

import android.app.Application
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import com.torvinor.framework.AbnormalCheck
import com.torvinor.framework.toIntSafely
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.experimental.ABTestManager
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.H
import com.torvinor.support.base.utils.DeviceUtils
import com.landaRen.support.utils.FontNameUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.annotations.ComboDispatcher
import com.landaren.combo.base.annotations.ComboInvoke
import com.landaren.combo.base.annotations.ComboInvokeReturn
import com.landaren.combo.base.annotations.ComboModule
import com.landaren.combo.base.annotations.ComboParam
import com.landaren.combo.config.ComboProdConfig
import com.landaren.combo.config.ConfigCenter
import com.torvinor.support.base.DevicefpProxy as DeviceFPProxy
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.ModulesManager
import com.torvinor.framework.base.FrameworkHandler
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IInfoModule
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.language.MultiRegionManager
import com.torvinor.support.base.KibanaDataReport
import com.landaren.combo.tracer.ComboTracker
import org.json.JSONObject

@ComboModule(dispatchPath = InfoModule.Dispatcher.dispatchPath, moduleName = InfoModule.Dispatcher.moduleName)
object InfoModule : IInfoModule {

    /**
     * Set to true at the end of setEnvInternal and never cleared in this object; setDomainPrefix
     * reads it.
     */
    private var isSetEnv = false

    /**
     * A plain in-memory value; clearDeferredDeeplink resets it to null.
     */
    override var deferredDeeplink: String? = null

    override fun clearDeferredDeeplink() {
        deferredDeeplink = null
    }

    @ComboInvoke(funcName = Dispatcher.Method.setDomainPrefix)
    override fun setDomainPrefix(domainPrefix: String?) {
        // Once the environment has been set, later prefixes are dropped; before that, a null
        // prefix is stored as an empty string.
        if (!isSetEnv) {
            SDKInfo.callerInfo.domainPrefix = domainPrefix ?: ""
        }
    }

    fun setDeviceId(deviceId: String?) {
        // A null id falls back to one that DeviceUtils derives from the current SDKConfig
        // activity.
        SDKInfo.callerInfo.deviceId =
            deviceId ?: DeviceUtils.getDeviceID(SDKConfig.instance.activity)
    }

    fun setEnvInfo(env: String?) {
        // The raw dispatcher string is converted with toIntSafely before SDKInfo is updated, and
        // then the shared post-environment setup runs.
        val envInt = env.toIntSafely()
        SDKInfo.updateWithEnv(envInt)
        setEnvInternal()
    }

    /**
     * Updates env and game biz together, so the ConfigCenter.setEnv call inside setEnvInternal
     * receives the new biz.
     */
    fun setEnvAndBizInfo(env: Int, gameBiz: String) {
        SDKInfo.updateWithEnvAndGameBiz(env, gameBiz)
        setEnvInternal()
    }

    @ComboInvoke(funcName = Dispatcher.Method.setGameParams)
    override fun setGameParams(
        @ComboParam game: String?,
        @ComboParam(paramName = "game_biz") gameBiz: String?
    ) {
        // Nulls become empty strings, so these callerInfo fields never hold null.
        SDKInfo.run {
            callerInfo.game = game ?: ""
            callerInfo.gameBiz = gameBiz ?: ""
        }
    }

    @ComboInvoke(funcName = Dispatcher.Method.setFullGameVersion)
    override fun setFullGameVersion(fullGameVersion: String?) {
    }

    /** The web pages of this build keep their own animation; the flag changes nothing here. */
    override fun setWebviewAnimationEnable(v: String?) {
    }

    @ComboInvoke(funcName = Dispatcher.Method.setGameVersion)
    override fun setGameVersion(gameVersion: String?) {
        SDKInfo.callerInfo.gameVersion = gameVersion ?: ""
    }

    /**
     * Writes the same field as setGameVersion and carries the same funcName, but Dispatcher.invoke
     * routes set_game_version to setGameVersion.
     */
    @ComboInvoke(funcName = Dispatcher.Method.setGameVersion)
    fun setGameVersions(gameVersion: String?) {
        val game = gameVersion
        SDKInfo.callerInfo.gameVersion = game ?: ""
    }

    @ComboInvoke(funcName = Dispatcher.Method.updateLanguage)
    fun updateLanguage(language: String?) {
        val inst = ConfigCenter
        // Used only when language is null: an oversea config gives "en", any other config gives
        // "zh-cn".
        val defaultLanguage: String = if (inst.currentConfig().isOversea()) "en" else "zh-cn"
        val formatLang = (language ?: defaultLanguage).let {
            // The stored value is the normalised name from FontNameUtils; for example, a null
            // language in an oversea config stores the internal name for "en".
            FontNameUtils.getInternalLangName(
                it
            )
        }
        SDKInfo.callerInfo.language = formatLang

        // The managers are updated only for a non-null language, with the raw rather than the
        // normalised value, and their callbacks are ignored.
        language?.run {
            MultiLangManager.setLanguage(ComboApplication.getContext(), language) { _, _ -> }
            // MultiRegionManager is updated only in oversea configs, while MultiLangManager is
            // updated in all of them.
            if (ConfigCenter.currentConfig().isOversea()) {
                MultiRegionManager.setLanguage(ComboApplication.getContext(), language) { _, _ -> }
            }
        }
    }

    @ComboInvokeReturn(funcName = Dispatcher.Method.getChannelId)
    override fun getChannelId(): String {
        // The channel id is returned as its string form, whatever its type in SDKInfo.
        return SDKInfo.channelId.toString()
    }

    @ComboInvokeReturn(funcName = Dispatcher.Method.getDeviceId)
    override fun getDeviceId(): String {
        return SDKInfo.deviceId()
    }

    @ComboInvokeReturn(funcName = Dispatcher.Method.getSubChannelId)
    override fun getSubChannelId(): String {
        return SDKInfo.subChannelId().toString()
    }

    @ComboInvokeReturn(funcName = Dispatcher.Method.getMultiRegionLang)
    override fun getMultiRegionLang(key: String): String {
        return MultiRegionManager.getString(key)
    }

    /**
     * Initialises BaseInfo first, then SDKInfo, then the tracker, each with the same Application.
     */
    override fun init(application: Application) {
        BaseInfo.instance.init(application)
        SDKInfo.initSDKInfo(application)
        ComboTracker.init(application)
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
    }

    override fun getGame(): String {
        return SDKInfo.game()
    }

    override fun getGameBiz(): String {
        return SDKInfo.gameBiz()
    }

    override fun getGameTypeface(context: Context): Typeface? {
        return ComboFontManager.createTypeface(context)
    }

    /*
    / 加固获取设备指纹
     */
    @ComboInvokeReturn(funcName = Dispatcher.Method.getDeviceFingerprint)
    override fun getDeviceFingerprint(): String {
        // Returns an empty string when there is no proxy instance or when its fingerprint is null.
        return DeviceFPProxy.getInstance()?.fingerprint ?: ""
    }

    /**
     * 获取Native设备信息
     */
    @ComboInvokeReturn(funcName = Dispatcher.Method.getNativeDeviceInfo)
    fun getNativeDeviceInfo(): String {
        // Builds a flat JSON object from android.os.Build fields. All values are strings except
        // sdk_int, which is stored as an int, for example {"brand":"...","sdk_int":33,...}.
        return JSONObject().apply {
            put("board", Build.BOARD)
            put("bootloader", Build.BOOTLOADER)
            put("brand", Build.BRAND)
            put("device", Build.DEVICE)
            put("display", Build.DISPLAY)
            put("fingerprint", Build.FINGERPRINT)
            put("id", Build.ID)
            put("manufacturer", Build.MANUFACTURER)
            put("model", Build.MODEL)
            put("product", Build.PRODUCT)
            put("sdk_int", Build.VERSION.SDK_INT)
            put("type", Build.TYPE)
            put("user", Build.USER)
        }.toString()
    }

    /**
     * @brief 获取音频设备 默认Speaker,无蓝牙时传入扬声器
     */
    @ComboInvokeReturn(funcName = Dispatcher.Method.getOutputPortType)
    override fun getOutputPortType(): String {
        // Falls back to "Speaker" when there is no headset/Bluetooth module or when it returns
        // null.
        return ComboInternal.headsetBlueToothModuleInternal()?.getOutputPortType() ?: "Speaker"
    }

    /**
     * 内部环境设置(init之后的操作)
     */
    private fun setEnvInternal() {
        // The steps run in sequence: device id, config environment, fingerprint, module fan-out,
        // the set_env broadcast, the flag, the oversea callback and finally the config pull and
        // reporting.
        AbnormalCheck.init()
        // The game's init (after its agreement) lets the SDK make and keep its device id.
        BaseInfo.instance.gameInit()
        // The device id is set up here after gameInit, so the A/B-test callback below can read it.
        SDKInfo.initDeviceId(ComboApplication.getContext())
        val envInfo = SDKInfo.envInfo
        val env = envInfo.env
        // ConfigCenter receives the env and the current game biz before its current config is
        // queried further down.
        ConfigCenter.setEnv(env, SDKInfo.gameBiz())
        // H receives the env as a string, for example 2 becomes "2".
        H.setEnv(env.toString())

        DeviceFPProxy.getInstance()?.init(ComboApplication.getContext())

        // Every module that ModulesManager returns is given the same env value.
        ModulesManager.comboModules().forEach {
            it.setEnvironment(SDKInfo.envInfo.env)
        }
        // The new env is also announced through FrameworkHandler as an info/set_env call with the
        // env as a string.
        FrameworkHandler.instance.moduleCall("info", "", "set_env", env.toString())

        isSetEnv = true

        val isOverSea = ConfigCenter.currentConfig().isOversea()
        if (isOverSea) {
            // The callback is registered before pullClientConfig runs at the end, so it is in
            // place when that pull is issued.
            ConfigCenter.prodConfig().registerConfigReadyCallback(object : ComboProdConfig.IConfigReadyCallback {
                override fun whenReady(configItems: Map<String, Any?>) {
                    // hasFetchABTest limits the fetch to one success. It is set only after the
                    // device id check passes, so an empty id leaves a later ready callback free to
                    // try again.
                    if (!SDKInfo.hasFetchABTest) {
                        val value = configItems["new_register_page_enable"]
                        // The value is compared as text, so Boolean true and "true" both pass; a
                        // missing key gives null, which does not equal "true".
                        if (value?.toString().equals("true")) {
                            val originDeviceId = SDKInfo.deviceId()
                            if (originDeviceId.isNullOrEmpty()) {
                                LogUtils.i("cannot fetchABTestFromServer, deviceId is empty")
                                return
                            }
                            SDKInfo.hasFetchABTest = true

                            ABTestManager.fetchABTestFromServer("passportWebV2", SDKInfo.deviceId())
                        }
                    }
                }

                override fun whenFail(configItems: Map<String, Any?>) {
                }
            })
        }

        // Pulls client config for the current game biz; this is what can later trigger whenReady
        // or whenFail.
        ConfigCenter.prodConfig().pullClientConfig(ComboApplication.getContext(), SDKInfo.gameBiz())
        KibanaDataReport.getInstance().start()
    }

    /**
     * Registered under path "info". It turns string method names into calls on the InfoModule
     * members.
     */
    @ComboDispatcher(dispatchPath = "info", moduleName = "InfoModule")
    object Dispatcher : IComboDispatcher {

        /**
         * These strings are the wire names that the annotations and both when blocks match
         * against.
         */
        object Method {
            const val setGameVersion = "set_game_version"
            const val getDeviceId = "get_device_id"

            // 获取子渠道名
            const val getSubChannelId = "get_sub_channel_id"

            // 获取国际版多语言
            const val getMultiRegionLang = "get_region_multiple_language"

            // 获取渠道名
            const val getChannelId = "get_channel_id"

            const val setGameParams = "set_game_parameters"
            const val updateLanguage = "set_language"

            // 厂商信息
            const val getNativeDeviceInfo = "get_native_device_info"

            // 完整的游戏版本号
            const val setFullGameVersion = "set_full_game_version"

            // 设置 domainPrefix
            const val setDomainPrefix = "set_domain_prefix"

            // 获取加固设备指纹
            const val getDeviceFingerprint = "get_device_fingerprint"

            // 获取音频设备
            const val getOutputPortType = "get_output_port_type"

            const val setEnv = "set_env"

            const val setEnvAndGameBiz = "set_env_and_gamebiz"

            const val setDeviceId = "set_device_id"
        }

        // 插件化: dispatch name
        const val dispatchPath = "info"

        // 模块名
        const val moduleName = "InfoModule"

        /**
         * Handles calls that return nothing. A null params value becomes "" for every branch
         * except setDeviceId.
         */
        override fun invoke(method: String, params: String?, seq: Int) {
            val paramStr = params ?: ""
            // Params that are not JSON still reach the methods as raw strings
            val paramObj = try {
                // Parse failures give an empty JSONObject, so optString then yields "" for game,
                // game_biz and env.
                JSONObject(paramStr)
            } catch (e: Exception) {
                JSONObject()
            }
            when (method) {
                Method.setGameVersion -> {
                    setGameVersion(gameVersion = paramStr)
                }

                Method.updateLanguage -> {
                    updateLanguage(language = paramStr)
                }

                Method.setDomainPrefix -> {
                    setDomainPrefix(paramStr)
                }

                Method.setGameParams -> {
                    // For example, {"game":"x","game_biz":"y"} sets game "x" and biz "y", while a
                    // non-JSON string sets both to "".
                    setGameParams(
                        game = paramObj.optString("game"),
                        gameBiz = paramObj.optString("game_biz")
                    )
                }

                Method.setFullGameVersion -> {
                    setFullGameVersion(fullGameVersion = paramStr)
                }

                // Passes the raw string; for example, "2" goes to toIntSafely inside setEnvInfo.
                Method.setEnv -> setEnvInfo(paramStr)

                Method.setEnvAndGameBiz -> setEnvAndBizInfo(
                    paramObj.optString("env").toIntSafely(),
                    paramObj.optString("game_biz")
                )

                // Receives params unchanged, so a null here triggers the DeviceUtils fallback in
                // setDeviceId.
                Method.setDeviceId -> setDeviceId(params)

                else -> {
                    // Unknown methods are reported only when seq is non-negative; a negative seq
                    // makes them silent.
                    if (seq >= 0) {
                        DefaultInvokeCallback(seq, "").callback(
                            -10,
                            "no such method: $method found in combo."
                        )
                    }
                }
            }
        }

        override fun invokeReturn(method: String, params: String?): String {
            val paramStr = params ?: ""
            try {
                JSONObject(paramStr)
            } catch (e: Exception) {
                JSONObject()
            }
            when (method) {
                Method.getDeviceId -> {
                    return getDeviceId()
                }

                Method.getSubChannelId -> {
                    return getSubChannelId()
                }

                Method.getMultiRegionLang -> {
                    // The whole raw params string is used as the lookup key.
                    return getMultiRegionLang(key = paramStr)
                }

                Method.getChannelId -> {
                    return getChannelId()
                }

                Method.getNativeDeviceInfo -> {
                    return getNativeDeviceInfo()
                }

                Method.getOutputPortType -> {
                    return getOutputPortType()

                }

                /*
                * 获取加固设备指纹
                */
                Method.getDeviceFingerprint -> {
                    return getDeviceFingerprint()
                }
                else -> {
                    // Unknown getters return a JSON string in which ret is the string "-10" and
                    // msg names the dispatcher class.
                    return "{\"ret\":\"-10\",\"msg\":\"no such method: $method found in ${Dispatcher::class.java.name}\"}"
                }
            }
        }
    }
}
