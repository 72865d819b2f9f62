/*
 * Fetches a preload config, saves its enable flag and URL in preferences, and opens a named
 * preload webview at that URL with game, account and device parameters appended. load runs at most
 * once per process: a successful response with a URL replaces the saved config, and otherwise the
 * saved config is read back, while an empty URL means no webview is created.
 * notifyBasePreloadFinished and notifyEnterGame each set one flag, and whichever arrives second
 * reloads the webview once with runtime_cache=true. setGameBiz and setEnv should be called before
 * load, because bizKey and env feed the request and the config lookup.
 */
package com.landaRen.sdk.webview.module.preload

import android.app.Activity
import android.text.TextUtils
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaRen.support.utils.LogUtils
import com.torvinor.support.base.utils.DeviceUtils
import com.landaRen.sdk.webview.entity.ConfigApiEntity
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.bridge.TransferBridgeFactory
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo

/**
 * preload-api的管理类
 * 提供统一的管理入口,管理预加载开关及预加载链接,并统一预加载接口
 *
 * 处理逻辑：
 * 1. 请求基础预加载接口
 * 2. 接口成功后,记录开关,记录url,创建并加载预加载的webview
 * 3. 接口失败或没有返回url,读取缓存的config,然后创建并加载预加载的webview
 * 4. 注意点是包含基础预加载是否完成的标致，以及是否进入游戏的标志，只有两个都完成，都满足才能加载
 *
 * @property preloadEnabled Boolean
 * @property preloadUrl String
 * @property bizKey String
 */
object PreloadManager {
    //预加载的开关
    private var preloadEnabled = false

    //预加载的url，没有请求到预加载接口也没有请求上次的preload-config
    private var preloadUrl = ""

    //游戏包名字，全平台统一（例如 hk4e_cn）
    private var bizKey: String = ""

    //环境
    private var env: String = ""

    //preload-api是否已经发起预加载
    private var hasRequestBasePreload = false

    //接口预加载是否已经完成
    private var basePreloadFinished = false

    //进入游戏
    private var hasEnterGame = false

    //是否预存静态资源
    private var enableApiPreLoad = false


    /**
     * 加载最新的config
     */
    private fun loadConfig(activity: Activity) {
        // 获取preloadEnable,没有则是关闭状态
        if (PreferenceTools.contaisKey(activity, "webview_config_enabled")) {
            // The saved flag is applied only when its key exists, so a first run keeps the default
            // of false.
            preloadEnabled = PreferenceTools.getBoolean(activity, "webview_config_enabled")
        }

        // 获取preloadUrl,没有则是""
        if (PreferenceTools.contaisKey(activity, "webview_config_url")) {
            val tempUrl = PreferenceTools.getString(activity, "webview_config_url")
            // An empty saved URL is skipped, so a URL already held in memory is kept.
            if (!TextUtils.isEmpty(tempUrl)) {
                preloadUrl = tempUrl
            }
        }
    }

    /**
     * 设置最新的preload-config
     * @param preload Boolean
     * @param preLoadUrl String
     */
    private fun setConfig(preload: Boolean, preLoadUrl: String, activity: Activity) {
        // The flag is saved even when false, so a later failure path reads back the disabled
        // state.
        preloadEnabled = preload
        PreferenceTools.saveBoolean(activity, "webview_config_enabled", preloadEnabled)

        // The only shown caller passes a non-empty URL, so the saved value and the in-memory value
        // match.
        if (!TextUtils.isEmpty(preLoadUrl)) {
            preloadUrl = preLoadUrl
        }
        PreferenceTools.saveString(activity, "webview_config_url", preLoadUrl)
    }

    /**
     * @return String? 返回带参数的预加载url
     */
    fun getPreloadUrl(): String? {
        // Placeholders are filled by position, so the argument order must match the template.
        // unregister is the inverse of preloadEnabled, so a disabled config yields
        // unregister=true. runtime_cache is false on the first load and true after both notify
        // flags are set. The network type is taken from the current activity, or from the
        // application context when there is none.
        return StringUtils.safeFormat(
            "$preloadUrl?game=%s&gameBiz=%s&lang=%s&bundle_id=%s&region=%s&level=%s&network=%s&channel_id=%s&uid=%s&platform=android&unregister=%s&runtime_cache=%s",
            SDKInfo.game(),
            bizKey,
            SDKInfo.callerInfo.language,
            ComboApplication.getContext().applicationInfo.packageName,
            ComboInternal.accountChannelInternal().serverId,
            ComboInternal.accountChannelInternal().roleLevel,
            DeviceUtils.getNetworkType(TransferBridgeFactory.loadITransferBridge().currentActivity() ?: ComboApplication.getContext()),
            SDKInfo.channelId,
            ComboInternal.accountChannelInternal().roleId,
            !preloadEnabled,
            enableApiPreLoad
        )
    }

    /**
     * 加载接口及资源预加载
     */
    fun load(activity: Activity) {
        //避免重复加载预加载接口
        if (hasRequestBasePreload) {
            // The flag is set before the request is sent, so a failed request is never retried by
            // a later call.
            return
        } else {
            hasRequestBasePreload = true
        }

        val currentConfig = ConfigCenter.currentConfig()

        //默认使用当前配置的地址
        var configApi = currentConfig.url("swConfig").removeSuffix("?")

        //能按环境和bizKey加载到配置时,使用该配置的地址
        try {
            // If env is empty or not numeric, toInt throws NumberFormatException. The catch below
            // then keeps the default address.
            val loadConfig = ConfigCenter.loadConfig(env.toInt(), bizKey)
            loadConfig.run {
                val url = url("swConfig")
                configApi = url.removeSuffix("?")
            }
        } catch (e: Exception) {
            // 加载失败时沿用默认地址
        }

        val client = ComboNetClient.default()
        // The config endpoint is queried with the game biz and the client type.
        client.requestUrl(configApi).withRequestConfig {
            it.queries(
                "biz" to bizKey,
                "client" to SDKInfo.clientType.toString()
            )
        }.enqueue(object : ComboResponseCallback<ConfigApiEntity>() {
            override fun onFailure(errorCode: Int, t: Throwable) {
                LogUtils.d("PreloadManager:onFailure")
                //没有预加载url则不创建
                loadConfig(activity)
                // On failure the webview depends entirely on the saved URL, or on one already in
                // memory.
                if (TextUtils.isEmpty(preloadUrl)) {
                    return
                }
                //创建预加载webview
                MiHoYoWebview.init(activity, "preload_webview_name")
                MiHoYoWebview.load("preload_webview_name", getPreloadUrl())
            }

            override fun onSuccess(response: ConfigApiEntity?) {
                LogUtils.d("PreloadManager:onSuccess")
                // A response is used only if it has vals and a non-empty URL. An enable flag
                // without a URL is ignored, and the saved config is used instead.
                if (response != null && response.vals != null && !TextUtils.isEmpty(response.vals.url)) {
                    setConfig(response.vals.isEnable, response.vals.url, activity)
                } else {
                    loadConfig(activity)
                }

                if (TextUtils.isEmpty(preloadUrl)) {
                    return
                }

                // The webview name must match the one the notify methods reload.
                MiHoYoWebview.init(activity, "preload_webview_name")
                MiHoYoWebview.load("preload_webview_name", getPreloadUrl())
            }
        })
    }

    fun notifyBasePreloadFinished() {
        basePreloadFinished = true
        // enableApiPreLoad works both as a run-once guard and as the runtime_cache value. For
        // example, if the player enters the game first, nothing happens then; when the base
        // preload later finishes, this branch reloads. If either call arrives before the response
        // sets preloadEnabled, that call does not reload.
        if (preloadEnabled && hasEnterGame && !enableApiPreLoad) {
            enableApiPreLoad = true
            MiHoYoWebview.load("preload_webview_name", getPreloadUrl())
        }
    }

    //通知进入游戏
    fun notifyEnterGame() {
        hasEnterGame = true
        // This mirrors notifyBasePreloadFinished, so the reload happens on whichever of the two
        // calls comes second.
        if (preloadEnabled && basePreloadFinished && !enableApiPreLoad) {
            enableApiPreLoad = true
            MiHoYoWebview.load("preload_webview_name", getPreloadUrl())
        }
    }


    /**
     * This must run before load, because bizKey goes into both the request query and the preload
     * URL.
     */
    fun setGameBiz(biz_key: String) {
        PreloadManager.bizKey = biz_key
    }

    fun setEnv(env: String) {
        PreloadManager.env = env
    }

}
