/*
 * Drives a watermark overlay through WelteLorManager using two switches: an internal one that
 * onGameInit sets from a bundled asset config and the current environment, and a caller one set by
 * callerSetEnable or callerSetConfig. Watermark work runs only while both switches are on, and
 * when the caller switch is off the manager is cleared and stopped. onGameEnter and
 * requestWatermarkWithSpecialRatio build a role/server user id and a token JSON from login data,
 * then ask the manager to verify and draw. The window methods attach or detach activity windows.
 * All state lives in the singleton's fields, so onGameInit must turn the internal switch on before
 * zennoRioSetActivity has any effect.
 */
package com.torvinor.module.watermark

import app.watermark.WaterMarkReporter
import weltelor.view.CoverView
import android.app.Activity
import android.graphics.Bitmap
import android.view.Window
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.toIntSafely
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.SDKData
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.MHYCombo
import com.landaren.combo.common.AgeGateInterceptor
import http.interceptor.ReportInterceptor2 as ReportInterceptor
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IWaterMarkModule
import com.landaren.combo.trace.H5LogProxy
import com.landaren.combo.utils.JSONHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.sdk.weltelor.constant.WelteLorEnv
import com.landaren.sdk.weltelor.constant.WelteLorTokenType
import weltelor.CoverListener
import weltelor.RefreshCallback
import weltelor.WelteLorManager
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

/**
 * 水印相关功能处理类.
 */
object WatermarkHandler {

    /**
     * When this is set and reports a method's index as redirected, each method below passes its
     * arguments to invocationDispatch and returns without running its own body. Indices 0 to 10
     * are each used by exactly one method.
     */
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * Held weakly so the stored activity can still be collected. dealRunMark and
     * gameActivityDestroy read it only when clientType is 8.
     */
    @JvmField
    var zennoRioActivity: WeakReference<Activity>? = null

    /**
     * Caller switch. Both callerSetEnable and callerSetConfig reset it to false before deciding
     * whether to turn it on.
     */
    @JvmField
    var callerWatermarkEnable = false
    /**
     * dealRunMark passes this ratio to startVerifyInternal. Only callerSetConfig can make it
     * nonzero, and callerSetEnable puts both sides back to 0.
     */
    @JvmField
    var callerSpecialRatioWidth = 0
    @JvmField
    var callerSpecialRatioHeight = 0

    /**
     * Internal switch. It becomes true only after onGameInit finds the current environment both
     * listed in the config and mapped.
     */
    @JvmField
    var innerWatermarkEnable = false

    /**
     * This flag gates coverWaterMark only. onGameInit sets it to true and then lets the prod
     * config key override it.
     */
    @JvmField
    var enableWebAndNotice = true;

    /**
     * Produces a watermark bitmap at a caller-given ratio and hands it to callback. When either
     * switch is off, it reports code -2 with both switch values instead.
     */
    fun requestWatermarkWithSpecialRatio(
        specialRatioWidth: Int,
        specialRatioHeight: Int,
        maxSideLength: Int,
        callback: IWaterMarkModule.WatermarkBitmapCallBack
    ) {
        val director = m__m
        if (director != null && director.isRedirect(10)) {
            director.invocationDispatch(
                10, this,
                arrayOf<Any?>(specialRatioWidth, specialRatioHeight, maxSideLength, callback)
            )
            return
        }
        //内外都开启水印，才生效
        if (innerWatermarkEnable && callerWatermarkEnable) {
            // Role and server come from SDKData, so role 42 on server 7 gives u:42,r:7. Missing
            // login data puts empty strings into the token JSON.
            val userID =
                "u:${SDKData.instance.gameData.roleId},r:${SDKData.instance.gameData.serverId}"
            val loginData = MHYCombo.accountModule()?.loginData
            val tokenJson = JSONObject()
            tokenJson.put("game_token", loginData?.channelToken ?: "")
            tokenJson.put("account_id", loginData?.openId ?: "")

            // The manager's success and failure results are logged and then forwarded to callback
            // unchanged.
            WelteLorManager.startVerifyInternal(
                specialRatioWidth,
                specialRatioHeight,
                userID,
                tokenJson.toString(),
                tokenType = WelteLorTokenType.GAME_TOKEN,
                maxSideLength,
                refreshCallback = object : RefreshCallback {
                    override fun refreshFailed(errorMsg: String, code: Int) {
                        ComboLog.d("requestWatermarkWithSpecialRatio  Failed $errorMsg | $code")
                        callback.onFailed(code, errorMsg)
                    }

                    override fun refreshSuccess(markBitMap: Bitmap) {
                        ComboLog.d("requestWatermarkWithSpecialRatio SpecialRatio Success")
                        callback.onSuccess(markBitMap)
                    }
                }
            )
        } else {
            ComboLog.d("requestWatermarkWithSpecialRatio but watermark innerWatermarkEnable " +
                    "$innerWatermarkEnable or callerWatermarkEnable $callerWatermarkEnable")
            // Only an off caller switch stops the manager. If just the internal switch is off, the
            // manager keeps running and only the callback fails.
            if (!callerWatermarkEnable) {
                WelteLorManager.clear()
                WelteLorManager.stop()
            }
            //内部关闭或者外部关闭时，回调失败
            callback.onFailed(-2,
                    "innerWatermarkEnable $innerWatermarkEnable , " +
                            "callerWatermarkEnable $callerWatermarkEnable")
        }
    }


    /**
     * 游戏初始化成功后
     */
    fun onGameInit() {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, arrayOf<Any?>())
            return
        }
        try {
            // Cleared first so that each early return below leaves the internal switch off.
            innerWatermarkEnable = false
            val config =
                ComboApplication.getContext().assets.open("watermark_config.json").bufferedReader()
                    .use { it.readText() }
            val jsonObject = JSONObject(config)
            val appID = jsonObject.optString("app_id")
            // enable_envs is parsed as a list, and a null result returns before the performance
            // action starts. The string form of the current env must appear in the list, so env 9
            // needs the entry "9".
            val enabledProperties =
                JSONHelper.fromJSON(jsonObject.optString("enable_envs"), ArrayList::class.java)
                    ?: return
            if (!enabledProperties.contains(ConfigCenter.currentConfig().env.toString())) {
                return
            }
            ComboInternal.performanceModule()?.onActionStart("WATER_MARK_INIT", "LOCAL")
            // An env the mapping doesn't cover ends the action as FAILURE and leaves the internal
            // switch off.
            val markEnv = convertComboIntToWatermarkEnv(ConfigCenter.currentConfig().env)
            if (markEnv == null) {
                ComboLog.w("error env config:" + ConfigCenter.currentConfig().env)
                ComboInternal.performanceModule()?.onActionEnd("WATER_MARK_INIT", "FAILURE")
                return
            }
            innerWatermarkEnable = true

            enableWebAndNotice = true
            // The key's presence decides the outcome. An absent key keeps the flag true. A present
            // key turns it on only for the exact text true, and a null value gives false because
            // null.equals("true") is false.
            if (ConfigCenter.prodConfig().config.contains("watermark_enable_web_notice")) {
                val configValue = ConfigCenter.prodConfig().config["watermark_enable_web_notice"]?.toString()
                enableWebAndNotice = configValue.equals("true")
            }

            // 耗时监控加拦截
            WaterMarkReporter.registerNetReportInterceptor(ReportInterceptor())

            // 日志上报
            WaterMarkReporter.registerComboToRecord {
                H5LogProxy.recordEvent(it)
            }

            // 海外年龄限制
            if (ConfigCenter.currentConfig().isOversea) {
                WelteLorManager.addInterceptor(AgeGateInterceptor())
            }

            // The interceptors and the log recorder are registered before init. With clientType 2,
            // the SDK activity's window is attached right after init.
            WelteLorManager.init(appID, markEnv)
            if (SDKInfo.clientType == 2){
                WelteLorManager
                    .attachWindow(SDKConfig.instance.activity.window)
            }
            ComboInternal.performanceModule()?.onActionEnd("WATER_MARK_INIT", "DEFAULT")
        } catch (exception: Exception) {
            // Any exception, such as a missing asset or bad JSON, ends the action as FAILURE and
            // is only logged.
            ComboInternal.performanceModule()?.onActionEnd("WATER_MARK_INIT", "FAILURE")
            ComboLog.w("onGameInitSuccess parse config exception", exception)
        }
    }

    /**
     * Maps the config env number to a manager env as listed. For example, 0 and 9 both give PROD,
     * and 2 and 11 give PROD_OS. Any other value gives null, which onGameInit treats as an error.
     */
    private fun convertComboIntToWatermarkEnv(comboEnv: Int): WelteLorEnv? {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            return director.invocationDispatch(1, this, arrayOf<Any?>(comboEnv)) as WelteLorEnv?
        }
        return when (comboEnv) {
            6 -> WelteLorEnv.DEV
            7 -> WelteLorEnv.DEV_OS
            0, 9 -> WelteLorEnv.PROD
            2, 11 -> WelteLorEnv.PROD_OS
            1 -> WelteLorEnv.SANDBOX
            3 -> WelteLorEnv.SANDBOX_OS
            else -> null
        }
    }


    /**
     * key 一般是 u:11111,r:33333
     */
    fun onGameEnter(userId: String, region: String) {
        val director = m__m
        if (director != null && director.isRedirect(6)) {
            director.invocationDispatch(6, this, arrayOf<Any?>(userId, region))
            return
        }
        ComboLog.v("onGameEnter: $userId $region")

        // 监听覆盖层变更，重新开启水印
        WelteLorManager.registerListener(object : CoverListener {
            override fun onChange(view: CoverView, window: Window, w: Int, h: Int) {
                ComboLog.v("onChange: ${view.hashCode()} ${window.hashCode()} $w $h")
                dealRunMark(userId, region)
            }
        })

        dealRunMark(userId, region)
    }

    /**
     * Starts verification twice with the same user id and token: once drawn on an activity, and
     * once internally at the caller's ratio with resetTimeout set. Both callbacks only log.
     */
    private fun dealRunMark(userId: String, region: String) {
        val director = m__m
        if (director != null && director.isRedirect(7)) {
            director.invocationDispatch(7, this, arrayOf<Any?>(userId, region))
            return
        }
        //内外都开启水印，才生效
        if (innerWatermarkEnable && callerWatermarkEnable) {
            // Unlike requestWatermarkWithSpecialRatio, the ids here come from the arguments, so
            // userId 42 and region 7 give u:42,r:7.
            val userID = "u:$userId,r:$region"
            val loginData = MHYCombo.accountModule()?.loginData
            val tokenJson = JSONObject()
            tokenJson.put("game_token", loginData?.channelToken ?: "")
            tokenJson.put("account_id", loginData?.openId ?: "")

            // 云游戏优先使用设置的activity，为null时使用SDKConfig.instance.activity
            var attachActivity = SDKConfig.instance.activity
            if (SDKInfo.clientType == 8) {
                // Falls back to the SDK activity when no activity was stored or the stored one has
                // been collected.
                attachActivity = zennoRioActivity?.get() ?: SDKConfig.instance.activity
            }

            WelteLorManager.startVerify(
                attachActivity,
                userID,
                tokenJson.toString(),
                WelteLorTokenType.GAME_TOKEN,
                object : RefreshCallback {
                    override fun refreshFailed(errorMsg: String, code: Int) {
                        ComboLog.d("refreshFailed $errorMsg | $code")
                    }

                    override fun refreshSuccess(markBitMap: Bitmap) {
                        ComboLog.d("refreshSuccess")
                    }
                }
            )


            WelteLorManager.startVerifyInternal(
                callerSpecialRatioWidth,
                callerSpecialRatioHeight,
                userID,
                tokenJson.toString(),
                WelteLorTokenType.GAME_TOKEN,
                resetTimeout = true,
                refreshCallback = object : RefreshCallback {
                    override fun refreshFailed(errorMsg: String, code: Int) {
                        ComboLog.d("enter game refresh SpecialRatio Failed $errorMsg | $code")
                    }

                    override fun refreshSuccess(markBitMap: Bitmap) {
                        ComboLog.d("enter game refresh SpecialRatio Success")
                    }
                }
            )
        } else {
            ComboLog.d("onGameEnter but watermark innerWatermarkEnable " +
                    "$innerWatermarkEnable or callerWatermarkEnable $callerWatermarkEnable")
            // As in requestWatermarkWithSpecialRatio, only an off caller switch clears and stops
            // the manager.
            if (!callerWatermarkEnable) {
                WelteLorManager.clear()
                WelteLorManager.stop()
            }
        }
    }

    /**
     * caller setEnable
     */
    fun callerSetEnable(enable: String?) {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, arrayOf<Any?>(enable))
            return
        }
        // All caller state is reset first. A null or empty value, or any text other than exactly
        // true, leaves the watermark off and the ratio at 0.
        callerWatermarkEnable = false
        callerSpecialRatioWidth = 0
        callerSpecialRatioHeight = 0
        if (!enable.isNullOrEmpty() && "true" == enable) {
            callerWatermarkEnable = true
        }
    }

    /**
     * caller setConfig
     */
    fun callerSetConfig(config: String?) {
        val director = m__m
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, arrayOf<Any?>(config))
            return
        }
        // Fields are reset before parsing, so null, empty or malformed JSON leaves the caller
        // switch off and the ratio at 0x0.
        callerWatermarkEnable = false
        callerSpecialRatioWidth = 0
        callerSpecialRatioHeight = 0
        try {
            if (!config.isNullOrEmpty()) {
                val configObject = JSONObject(config)
                // optString gives an empty string for a missing key. For example,
                // {"enable":"true","width":"16","height":"9"} yields true, 16 and 9. A value of
                // "True" leaves the switch off because the comparison is exact. The width and
                // height parses are given 0 as their fallback.
                callerWatermarkEnable = "true" == configObject.optString("enable")
                callerSpecialRatioWidth = configObject.optString("width").toIntSafely(0)
                callerSpecialRatioHeight = configObject.optString("height").toIntSafely(0)
            }
        } catch (e: JSONException) {
            ComboLog.d("callerSetConfig parse param error", e)
        }
    }

    /**
     * 云游戏设置window
     */
    fun zennoRioSetActivity(activity: Activity) {
        val director = m__m
        if (director != null && director.isRedirect(4)) {
            director.invocationDispatch(4, this, arrayOf<Any?>(activity))
            return
        }
        // Before onGameInit turns the internal switch on, this call does nothing: the activity is
        // neither stored nor attached.
        if (!innerWatermarkEnable) {
            ComboLog.d("zennoRioSetActivity but watermark enable false")
            return
        }
        zennoRioActivity = WeakReference(activity)
        WelteLorManager.attachWindow(activity.window)
    }

    fun gameActivityDestroy() {
        val director = m__m
        if (director != null && director.isRedirect(5)) {
            director.invocationDispatch(5, this, arrayOf<Any?>())
            return
        }
        // With clientType 8, the stored activity's window is detached and the reference dropped
        // only while that activity is still reachable. Otherwise the SDK activity's window is
        // detached.
        if (SDKInfo.clientType == 8){
            zennoRioActivity?.get()?.window?.let {
                WelteLorManager.detachWindow(it)
                zennoRioActivity = null
            }
        }else{
            WelteLorManager.detachWindow(SDKConfig.instance.activity.window)
        }
    }

    fun coverWaterMark(window: Window) {
        val director = m__m
        if (director != null && director.isRedirect(8)) {
            director.invocationDispatch(8, this, arrayOf<Any?>(window))
            return
        }
        // Windows are attached only while web and notice watermarking is allowed. removeWaterMark
        // detaches regardless of this flag.
        if (enableWebAndNotice) {
            WelteLorManager.attachWindow(window)
        }
    }

    /**
     * Detaches the given window with no switch check, so it can undo an attach made by
     * coverWaterMark or zennoRioSetActivity.
     */
    fun removeWaterMark(window: Window) {
        val director = m__m
        if (director != null && director.isRedirect(9)) {
            director.invocationDispatch(9, this, arrayOf<Any?>(window))
            return
        }
        WelteLorManager.detachWindow(window)
    }
}
