/*
 * Connects an attribution SDK, reached through AerialProxy, and AppsFlyer to the combo module
 * system. Events come in through the dispatcher or the interface methods, get gamebiz, aid and uid
 * added, and go to both SDKs. SDK start-up waits for two signals that may arrive in either order:
 * the remote config setting enable to 1, and onGameInitSuccess setting isGameInit. Whichever comes
 * second schedules realInit three seconds later on the main looper. A config that disables
 * attribution sets enable to -1, which makes the Aerial report paths return early. cps values set
 * before start-up are cached and pushed again once realInit runs.
 */
package com.landaren.combo.attribution

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import aerial.sdk.AerialConfig
import aerial.sdk.SdkParam
import app.plugin2.AbstractPlugin
import app.plugin2.AerialEventListener
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.openapi.ComboApplication
import com.landaren.aerial.core.bean.AerialEvent
import com.landaren.aerial.core.bean.InternalReportEvent
import com.landaren.aerial.core.bean.MDKTrackerEvent
import com.landaren.combo.attribution.appsFlyer.AppsFlyerHandler
import com.landaren.combo.attribution.appsFlyer.constant.InternalAppsFlyerEvent
import com.landaren.combo.attribution.util.AerialProxy
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.annotations.ComboDispatcher
import com.landaren.combo.base.annotations.ComboInvoke
import com.landaren.combo.base.annotations.ComboModule
import com.landaren.combo.base.annotations.ComboParam
import com.landaren.combo.config.ComboProdConfig
import com.landaren.combo.config.ConfigCenter
import com.torvinor.support.base.DevicefpProxy as DeviceFPProxy
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.LaunchTrace
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAttributionModuleInternal
import com.torvinor.support.base.KibanaDataReport
import com.landaRen.support.utils.GsonUtils
import device.info.FingerprintChangeListener
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * A singleton object, so the gating flags and cached cps values are shared by the dispatcher, the
 * config callback and the game lifecycle calls.
 */
@ComboModule(dispatchPath = "attribution", moduleName = "attribution")
internal object AttributionModule : IAttributionModuleInternal {
    //按函数名分发 combo 调用
    @ComboDispatcher(dispatchPath = "attribution", moduleName = "attribution")
    internal object Dispatcher : IComboDispatcher {
        /**
         * Null or malformed params fall back to an empty JSONObject, so optString returns "" for
         * any missing key. Names matching neither branch fall through to the error reply below.
         */
        override fun invoke(functionName: String, params: String?, callbackId: Int) {
            val paramsStr = params ?: ""
            val json = try {
                JSONObject(paramsStr)
            } catch (e: Exception) {
                JSONObject()
            }
            when (functionName) {
                FUNC_REPORT_ATTRIBUTION -> {
                    // Passes the raw string on, because reportAttributionInvoke parses it itself
                    // with Gson.
                    AttributionModule.reportAttributionInvoke(paramsStr)
                    return
                }
                FUNC_SET_CPS_INFO -> {
                    // A missing key becomes an empty string, which setCpsInfo ignores. A call
                    // carrying only one key therefore leaves the other cached value unchanged.
                    AttributionModule.setCpsInfo(json.optString("register_cps"), json.optString("cps"))
                    return
                }
            }
            // With a negative callbackId, an unknown function name is dropped silently.
            if (callbackId >= 0) {
                DefaultInvokeCallback(callbackId, "").callback(-10, "no such method: $functionName found in combo.")
            }
        }

        /**
         * No function name is handled here. Every call returns a -10 JSON string that names this
         * dispatcher class.
         */
        override fun invokeReturn(functionName: String, params: String?): String {
            val paramsStr = params ?: ""
            try {
                JSONObject(paramsStr)
            } catch (e: Exception) {
                JSONObject()
            }
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${Dispatcher::class.java.name}\"}"
        }
    }

    const val FUNC_REPORT_ATTRIBUTION = "report_event" //上报归因事件，和 reportAttribution 功能一致
    const val FUNC_REGISTER_KIBANA_REPORTER = "register_kibana_reporter" //注册 kibana log
    const val FUNC_SET_CPS_INFO = "set_cps_info" //设置安装渠道信息

    /**
     * updateProviderValue forwards this key only when the current config is oversea.
     */
    const val FIREBASE_APP_INSTANCE_ID_KEY = "combo-firebase-instance-id"
    const val HO_YO_LINK_LAUNCH_URI = "launch_app_uri"

    /**
     * Filled from manifest meta-data by prepareConfig. realInit passes the current value to
     * SdkParam even if prepareConfig left it unset.
     */
    private var appId = ""
    private var appKey = ""
    private var appSecret = ""
    private var env = ""
    /**
     * Stays "cn" until setEnvironment reads the oversea flag from the current config.
     */
    private var area = "cn"
    const val ATTR_APP_ID = "aerial_app_id"
    const val EVENT_NAME = "event_name"
    const val EVENT_DETAIL = "event_detail"

    /**
     * 0 means config not yet ready, 1 means enabled, -1 means disabled. Only -1 blocks reports, so
     * reports made while the value is 0 still reach getAerial.
     */
    private val enable = AtomicInteger(0)
    private val isGameInit = AtomicBoolean(false)
    /**
     * Makes realInit run its body once, even if both readiness paths schedule it.
     */
    private val isInitAerial = AtomicBoolean(false)

    /**
     * Cleared by the first reportAttributionInner call, so only that call is timed as
     * ATTR_FIRST_TIME.
     */
    private var isFirstReport = AtomicBoolean(true)

    /**
     * Read only at the end of realInit, so a callback set after that point is never invoked here.
     */
    private var onAttributionInit: (() -> Unit)? = null

    /**
     * Cached so realInit can push values that setCpsInfo received before the SDK was initialised.
     */
    private var cps = ""
    private var registerCps = ""

    /**
     * Starts AppsFlyer and hooks the SDK's log and tracker callbacks. It then reads the app id and
     * waits for remote config to decide whether Aerial is started.
     */
    override fun init(context: Application) {
        AppsFlyerHandler.initAppsFlyer(context)

        //日志
        AerialProxy.getAerial()?.setLogCallback { map -> KibanaDataReport.getInstance().report(map) }
        //埋点
        AerialProxy.getAerial()?.setTrackerCallback { event, map ->
            @Suppress("NAME_SHADOWING")
            val type = map?.get("type")?.toIntOrNull() ?: 0
            @Suppress("NAME_SHADOWING")
            val map = map?.filterKeys { it != "type" }
            when (event) {
                MDKTrackerEvent.STAGE_ATTRIBUTION_INIT_START,
                MDKTrackerEvent.STAGE_ATTRIBUTION_INIT_LOAD_CONFIG_SUCCESS,
                MDKTrackerEvent.STAGE_ATTRIBUTION_INIT_LOAD_CONFIG_FAILED -> {
                    // The filtered map is copied into a HashMap for MDKTracker. Events outside
                    // these six stages are dropped.
                    MDKTracker.trackAttributionInit(type, event.stage, map?.let { HashMap(it) })
                }
                MDKTrackerEvent.STAGE_ATTRIBUTION_REPORT_START,
                MDKTrackerEvent.STAGE_ATTRIBUTION_REPORT_SUCCESS,
                MDKTrackerEvent.STAGE_ATTRIBUTION_REPORT_FAILED -> {
                    MDKTracker.trackAttributionReport(type, event.stage, map?.let { HashMap(it) })
                }
                else -> {
                }
            }
        }
        prepareConfig(context)


        ConfigCenter.prodConfig().registerConfigReadyCallback(object : ComboProdConfig.IConfigReadyCallback {
            override fun whenFail(config: Map<String, Any>) {
            }

            override fun whenReady(config: Map<String, Any?>) {
                // Only a Boolean true enables attribution. A missing key or the string "true"
                // takes the disable branch.
                if (config["enable_attribution"] == true) {
                    enable.set(1)
                    // If game init has not happened yet, onGameInitSuccess schedules
                    // initialisation instead.
                    if (isGameInit.get())
                        initAerial(context)
                } else {
                    enable.set(-1)
                    AerialProxy.getAerial()?.flush()
                }
            }
        })
    }

    /**
     * Example: 6 → "dev", 5 → "prev", 3 → "sand", 2 → "prod". realInit reads env and area into the
     * builder, so this must run before realInit to have effect.
     */
    override fun setEnvironment(env: Int) {
        this.env = when (env) {
            6, 7 -> "dev"
            4, 5 -> "prev"
            1, 3 -> "sand"
            else -> {
                "prod"
            }
        }
        this.area = if (ConfigCenter.currentConfig().isOversea()) {
            "os"
        } else {
            "cn"
        }

        //设置应用内归因环境
        AppsFlyerHandler.env = this.env
    }

    /**
     * Null or empty values are ignored. A non-empty value is cached and pushed now, and pushed
     * again by realInit if the SDK was not ready yet.
     */
    @ComboInvoke(funcName = FUNC_SET_CPS_INFO)
    override fun setCpsInfo(
        @ComboParam(paramName = "register_cps") registerCps: String?,
        @ComboParam cps: String?
    ) {
        if (!registerCps.isNullOrEmpty()) {
            this.registerCps = registerCps
            AerialProxy.getAerial()?.updateProviderValue("register_cps", registerCps)
        }

        if (!cps.isNullOrEmpty()) {
            this.cps = cps
            AerialProxy.getAerial()?.updateProviderValue("cps", cps)
        }
    }

    /**
     * Both readiness paths may call this. The isInitAerial check in realInit keeps the 3000 ms
     * delayed post from initialising twice.
     */
    fun initAerial(context: Context) {
        Handler(Looper.getMainLooper()).postDelayed({
            realInit(context)
        }, 3 * 1000)
    }

    /**
     * A missing or empty meta-data entry keeps the previous appId. Exceptions, including a null
     * metaData bundle or an unknown package, are only logged.
     */
    private fun prepareConfig(context: Context) {
        try {
            val appInfo = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val appId = appInfo.metaData.getString(ATTR_APP_ID)
            if (appId.isNullOrEmpty()) {
                ComboLog.d("aerial app id is empty!")
                return
            }
            this.appId = appId
        } catch (ex: Exception) {
            ComboLog.w(ex)
        }
    }

    /**
     * Starts the ATTR_INIT performance action, which the reporter below ends on SDK success or
     * failure.
     */
    fun realInit(context: Context) {
        if (isInitAerial.get()) return
        ComboInternal.performanceModule()?.onActionStart("ATTR_INIT", "NET")
        isInitAerial.set(true)
        // The device_fp plugin reads the fingerprint each time getValue is called, rather than
        // capturing it once. The channel id is the launch trace id.
        val builder = AerialConfig.Builder(
            context, mutableListOf(
                object : AbstractPlugin() {
                    override fun getKey(): String {
                        return "device_fp"
                    }

                    override fun getValue(): String? {
                        return DeviceFPProxy.getInstance()?.fingerprint
                    }
                }
            ),
            SdkParam(appId)
        ).let {
            it.setChannelId(LaunchTrace.getLaunchTraceId())
                .setArea(area)
                .setEnv(env)
                .setLevel(3)
        }
        // Init success and failure end ATTR_INIT. A first-time init sends the active event through
        // reportAttributionInner. Every event, whatever its type, is also sent to Kibana with the
        // app id, environment and area.
        builder.addReporter(object : AerialEventListener {
            override fun onReceiveEvent(event: AerialEvent, msg: String) {
                //根据事件类型调用上报
                when (event) {
                    AerialEvent.SDK_INIT_FAILED -> {
                        ComboInternal.performanceModule()?.onActionEnd("ATTR_INIT", "FAILURE")
                    }
                    AerialEvent.SDK_INIT_SUCCESS -> {
                        ComboInternal.performanceModule()?.onActionEnd("ATTR_INIT")
                    }
                    AerialEvent.SDK_INIT_FIRST_TIME -> {
                        reportAttributionInner(InternalReportEvent.EVENT_ACTIVE.eventName)
                    }
                    else -> {
                        //不处理
                    }
                }

                KibanaDataReport.getInstance().report(
                    mapOf(
                        EVENT_NAME to event.name,
                        EVENT_DETAIL to msg,
                        ATTR_APP_ID to appId,
                        "environment" to env,
                        "is_aerial_event" to "1",
                        "area" to area
                    )
                )
            }
        })

        // The fingerprint listener is added after init, so later fingerprint changes update the
        // device_fp provider value.
        AerialProxy.getAerial()?.init(builder.build())
        DeviceFPProxy.getInstance()?.addListener(object : FingerprintChangeListener {
            override fun onDeviceFingerprintChange(deviceFingerprint: String) {
                AerialProxy.getAerial()?.updateProviderValue("device_fp", deviceFingerprint)
            }
        })
        // Replays cps values that setCpsInfo stored before the SDK existed.
        if (cps.isNotEmpty()) {
            AerialProxy.getAerial()?.updateProviderValue("cps", cps)
        }
        if (registerCps.isNotEmpty()) {
            AerialProxy.getAerial()?.updateProviderValue("register_cps", registerCps)
        }

        // Runs last, after init and the cps replays.
        onAttributionInit?.invoke()
    }

    override fun setOnAttributionInit(callback: () -> Unit) {
        onAttributionInit = callback
    }

    /**
     * Starts the SDK only if config has already enabled attribution. Otherwise the config callback
     * starts it later.
     */
    override fun onGameInitSuccess() {
        isGameInit.set(true)
        if (enable.get() > 0)
            initAerial(ComboApplication.getContext())
    }

    /**
     * AppsFlyer logs the event even when attribution is disabled. Aerial receives it marked
     * isdefaultevent "0".
     */
    override fun reportAttribution(eventName: String, params: Map<String, String>) {
        AppsFlyerHandler.logEvent(eventName, params)
        reportAttributionInner(eventName, params, false)
    }

    @ComboInvoke(funcName = FUNC_REPORT_ATTRIBUTION)
    fun reportAttributionInvoke(params: String?) {
        AppsFlyerHandler.logEvent(params)
        if (enable.get() < 0) return
        val map = GsonUtils.toMaps<Any?>(params)?.toMutableMap()
        if (map != null) {
            map["gamebiz"] = SDKInfo.gameBiz()
            val aid = SDKData.getInstance().userData?.openId ?: ""
            map["aid"] = aid
            map["uid"] = SDKData.getInstance().gameData.roleId
        }
        AerialProxy.getAerial()?.reportMap(
            map?.filterValues { it is String }?.mapValues { it.value as String } ?: emptyMap()
        )
    }

    /**
     * Only these two keys are forwarded, and the Firebase id only for oversea configs. All other
     * keys are discarded.
     */
    override fun updateProviderValue(key: String, value: String) {
        when (key) {
            FIREBASE_APP_INSTANCE_ID_KEY -> {
                if (ConfigCenter.currentConfig().isOversea()) {
                    AerialProxy.getAerial()?.updateProviderValue(key, value)
                }
            }
            HO_YO_LINK_LAUNCH_URI -> {
                AerialProxy.getAerial()?.updateProviderValue(key, value)
            }
            else -> {
                //ignore
            }
        }
    }

    /**
     * Sends the server-entry event both to Aerial and to AppsFlyer.
     */
    override fun onGameEnter(userId: String, region: String) {
        reportAttributionInner(InternalReportEvent.EVENT_SERVER_ENTRY.eventName)
        AppsFlyerHandler.logEvent(eventType = InternalAppsFlyerEvent.EVENT_SERVER_ENTRY.eventName)
    }

    override fun reportLogin(params: Map<String, String>) {
        reportAttributionInner(InternalReportEvent.EVENT_LOGIN.eventName, params)
        //AppsFlyer 发送登录事件
        AppsFlyerHandler.logEvent(
            mapOf("aid" to (SDKData.getInstance().userData?.openId ?: "")),
            InternalAppsFlyerEvent.EVENT_LOGIN.eventName
        )
    }

    override fun reportPay(params: Map<String, String>) {
        reportAttributionInner(InternalReportEvent.EVENT_PAY_SUCCESS.eventName, params)
        //AppsFlyer 发送支付成功事件
        AppsFlyerHandler.logEvent(eventType = InternalAppsFlyerEvent.EVENT_PAY_SUCCESS.eventName)
    }

    override fun reportOrder(params: Map<String, String>) {
        reportAttributionInner(InternalReportEvent.EVENT_CREATE_ORDER.eventName, params)
        //AppsFlyer 发送创建订单事件
        AppsFlyerHandler.logEvent(eventType = InternalAppsFlyerEvent.EVENT_CREATE_ORDER.eventName)
    }

    /**
     * Shared path for the login, pay, order, server-entry and active events, and for
     * reportAttribution.
     */
    private fun reportAttributionInner(
        eventName: String,
        map: Map<String, String> = emptyMap(),
        isDefaultEvent: Boolean = true
    ) {
        //配置关闭归因时 enable 为 -1
        if (enable.get() < 0)
            return

        // The flag is cleared before sending, so the timed first report happens even when
        // getAerial returns null.
        val firstReport = isFirstReport.get()
        if (firstReport) {
            isFirstReport.set(false)
            ComboInternal.performanceModule()?.onActionStart("ATTR_FIRST_TIME", "LOCAL")
        }

        val aid = SDKData.getInstance().userData?.openId ?: ""
        val uid = SDKData.getInstance().gameData.roleId
        // The right-hand map wins in Kotlin's map plus. Caller keys named event_name,
        // isdefaultevent, gamebiz, aid or uid are overwritten.
        val newMap = map + mapOf(
            "event_name" to eventName,
            "isdefaultevent" to if (isDefaultEvent) {
                "1"
            } else {
                "0"
            },
            "gamebiz" to SDKInfo.gameBiz(),
            "aid" to aid,
            "uid" to uid
        )
        AerialProxy.getAerial()?.reportMap(newMap)
        if (firstReport) {
            ComboInternal.performanceModule()?.onActionEnd("ATTR_FIRST_TIME")
        }
    }

    /**
     * These lifecycle and push hooks are required by IAttributionModuleInternal but do nothing in
     * this module.
     */
    override fun onGameExit() {
        // ignore.
    }

    override fun reportConsent(extra: Map<String, String>) {
        // ignore.
    }

    override fun reportSilentPushFull(extra: Map<String, String>) {
        // ignore.
    }

    override fun onFCMNewToken(token: String) {
        // ignore.
    }

    override fun onGameInitStart() {
        // ignore.
    }

    override fun setLanguage(lang: String) {
        // ignore.
    }
}
