/*
 * Concrete voice SDK built on the GME engine's ITMGContext, fetched with GetInstance(context)
 * wherever it is needed. The message center, real-time plugin and setting plugin are GME-specific
 * classes, and both plugins receive that GetInstance result. doInit gives the shared TMGDelegate
 * this SDK's message center before calling Init. On success it starts engine polling and sends
 * custom data. doUnInit leaves any room, resets the team settings, uninitializes the engine, stops
 * polling, and clears callbacks and the report heartbeat.
 */
package com.torvinor.module.voice.impl

import android.content.Context
import com.torvinor.module.voice.api.IVoiceSDKContext
import com.torvinor.module.voice.api.message.IMessageCenter
import com.torvinor.module.voice.api.model.VoxInitParams
import com.torvinor.module.voice.api.realtime.IRealTimeVoiceInterface
import com.torvinor.module.voice.api.setting.IVoiceSettingInterface
import com.torvinor.module.voice.impl.gme.TMGDelegate
import com.torvinor.module.voice.impl.message.GmeVoiceMessageCenter
import com.torvinor.module.voice.impl.realtime.GMERealTimeVoiceImpl
import com.torvinor.module.voice.impl.setting.GMEVoiceSettingImpl
import com.torvinor.module.voice.impl.utils.EnginePollHelper
import com.gme.TMG.ITMGContext
import com.landaRen.support.utils.FontNameUtils
import com.landaren.combo.info.SDKInfo
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import org.json.JSONObject

class GMEVoiceSDK(context: Context) : AbstractVoiceSDKImpl<ITMGContext>() {
    private val context: Context

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null

        // 将VOX日志级别转换为GME日志级别
        private fun voxLogLevelToGme(level: Int?): Int {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
                return (runtimeDirector.invocationDispatch(7, null as Any?, arrayOf<Any?>(level)) as Int).toInt()
            }
            // Maps VOX levels to GME levels: 0 becomes -1, 1 through 4 pass through unchanged, and
            // null or any other value (for example 7) falls back to 1.
            return if (level != null && level == 0) {
                -1
            } else if (level != null && level == 1) {
                1
            } else if (level != null && level == 2) {
                2
            } else if (level != null && level == 3) {
                3
            } else if (level != null && level == 4) {
                4
            } else {
                1
            }
        }
    }

    init {
        this.context = context
    }

    override fun genMessageCenter(): IMessageCenter {
        val runtimeDirector = GMEVoiceSDK.m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            runtimeDirector.invocationDispatch(6, this, EmptyArgs.EMPTY) as IMessageCenter
        } else GmeVoiceMessageCenter(this)
    }

    override fun genRealTimeVoiceSDK(context: IVoiceSDKContext): IRealTimeVoiceInterface {
        val runtimeDirector = GMEVoiceSDK.m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, this, arrayOf<Any?>(context)) as IRealTimeVoiceInterface
        } else GMERealTimeVoiceImpl(
            context,
            ITMGContext.GetInstance(this.context)
        )
    }

    override fun genSettingVoiceSDK(context: IVoiceSDKContext): IVoiceSettingInterface {
        val runtimeDirector = GMEVoiceSDK.m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            runtimeDirector.invocationDispatch(5, this, arrayOf<Any?>(context)) as IVoiceSettingInterface
        } else GMEVoiceSettingImpl(
            context,
            ITMGContext.GetInstance(this.context)
        )
    }

    override fun doInit(params: VoxInitParams): Int {
        val runtimeDirector = GMEVoiceSDK.m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return (runtimeDirector.invocationDispatch(0, this, arrayOf<Any?>(params)) as Int).toInt()
        }
        val tmgContext = ITMGContext.GetInstance(context)
        tmgContext.SetTMGDelegate(TMGDelegate)
        // super.getMessageCenter() triggers the lazy genMessageCenter, which here builds a
        // GmeVoiceMessageCenter, so the cast matches. The delegate holds the center before Init is
        // called.
        TMGDelegate.messageCenter = super.getMessageCenter() as GmeVoiceMessageCenter
        var result: Int = tmgContext.Init(params.appId, params.uid)
        // A result of 1003 is returned as 0, so the base class marks the SDK initialized. That
        // path still skips starting the poll helper and setting custom data, which run only when
        // Init itself returned 0. Every other non-zero code is returned unchanged.
        if (result != 0) {
            // 1003 按成功处理
            if (result == 1003) {
                result = 0
            }
        } else {
            EnginePollHelper.createEnginePollHelper()

            // 设置自定义参数: uid、语言、区服
            val newLangName: String = FontNameUtils.getInternalLangName(SDKInfo.callerInfo.language)
            // The local params shadows the method argument. Inside its own initializer, params.uid
            // and params.region still read the argument. The map becomes a JSON object with the
            // keys uid, lang and server_id.
            val params = mapOf(
                "uid" to params.uid,
                "lang" to newLangName,
                "server_id" to params.region
            )
            val paramsStr = JSONObject(params).toString()
            tmgContext.SetAdvanceParams("AppCustomDataAce", paramsStr)
        }

        return result
    }

    override fun doUnInit() {
        val runtimeDirector = GMEVoiceSDK.m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, EmptyArgs.EMPTY)
            return
        }
        // The room exit and team resets go through the real-time plugin, which
        // getRealTimeVoicePlugin creates if no earlier call did. These calls run before the
        // engine's Uninit.
        if (getRealTimeVoicePlugin().isInRoom()) {
            getRealTimeVoicePlugin().exitRoom()
        }
        getRealTimeVoicePlugin().setTeamID(0)
        getRealTimeVoicePlugin().setTeamMode(0)
        ITMGContext.GetInstance(context).Uninit()

        // 停止轮询
        EnginePollHelper.destroyEnginePollHelper()

        // 清理消息中心
        IMessageCenter.removeAllCallback()
        // Cancels the heartbeat of the same report processor that getMessageReport exposes. The
        // base unInit then resets VoiceReporterState after this returns.
        getMessageCenter().getMessageReport().cancelHeartbeat()
    }

    override fun setLogLevel(level: Int?) {
        val runtimeDirector = GMEVoiceSDK.m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, arrayOf<Any?>(level))
        } else {
            val logLevel = voxLogLevelToGme(level)
            // The mapped level is passed as both arguments, so level 0 gives SetLogLevel(-1, -1).
            ITMGContext.GetInstance(context).SetLogLevel(logLevel, logLevel)
        }
    }

    override fun setLogPath(logPath: String) {
        val runtimeDirector = GMEVoiceSDK.m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, arrayOf<Any?>(logPath))
        } else {
            ITMGContext.GetInstance(context).SetLogPath(logPath)
        }
    }
}
