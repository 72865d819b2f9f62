/*
 * Holds the lifecycle state and lazily created plugins shared by concrete voice SDKs. init runs
 * the subclass's doInit and records success only when it returns 0. unInit runs doUnInit, resets
 * VoiceReporterState and clears the flag, so a later init runs doInit again. The real-time and
 * setting plugins are created on first request with this object as their context, and the message
 * center is built lazily from genMessageCenter. Each overriding method first checks m__m with its
 * own index and returns the dispatched result when redirected.
 */
package com.torvinor.module.voice.impl

import com.torvinor.module.voice.api.IVoicePluginInterface
import com.torvinor.module.voice.api.IVoiceSDKContext
import com.torvinor.module.voice.api.IVoiceSDKInterface
import com.torvinor.module.voice.api.message.IMessageCenter
import com.torvinor.module.voice.api.model.VoxInitParams
import com.torvinor.module.voice.api.realtime.IRealTimeVoiceInterface
import com.torvinor.module.voice.api.setting.IVoiceSettingInterface
import com.torvinor.module.voice.utils.eventreport.VoiceReporterState
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

abstract class AbstractVoiceSDKImpl<T> : IVoiceSDKInterface, IVoiceSDKContext {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    private var initialized = false
    private var realTimeInstance: IRealTimeVoiceInterface? = null
    private var voiceSettingInstance: IVoiceSettingInterface? = null
    private val messageCenterInternal: IMessageCenter by lazy {
        return@lazy genMessageCenter()
    }

    protected val pluginMap: MutableMap<Class<IVoicePluginInterface>, IVoicePluginInterface> = LinkedHashMap()

    abstract fun genMessageCenter(): IMessageCenter

    abstract fun genRealTimeVoiceSDK(context: IVoiceSDKContext): IRealTimeVoiceInterface

    abstract fun genSettingVoiceSDK(context: IVoiceSDKContext): IVoiceSettingInterface

    abstract fun doInit(params: VoxInitParams): Int

    abstract fun doUnInit()

    override fun getMessageCenter(): IMessageCenter {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            return runtimeDirector.invocationDispatch(5, this, EmptyArgs.EMPTY) as IMessageCenter
        }
        return messageCenterInternal
    }

    override fun getRealTimeVoicePlugin(): IRealTimeVoiceInterface {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            return runtimeDirector.invocationDispatch(3, this, EmptyArgs.EMPTY) as IRealTimeVoiceInterface
        }
        // Created once and cached. Later calls return the same instance even after unInit, because
        // unInit does not clear this field.
        if (realTimeInstance == null) {
            realTimeInstance = genRealTimeVoiceSDK(this)
        }
        return realTimeInstance!!
    }

    override fun getVoiceSettingPlugin(): IVoiceSettingInterface {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            return runtimeDirector.invocationDispatch(4, this, EmptyArgs.EMPTY) as IVoiceSettingInterface
        }
        if (voiceSettingInstance == null) {
            voiceSettingInstance = genSettingVoiceSDK(this)
        }
        return voiceSettingInstance!!
    }

    override fun isInit(): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            return runtimeDirector.invocationDispatch(6, this, EmptyArgs.EMPTY) as Boolean
        }
        return initialized
    }

    /**
     * 初始化接口
     * @param params 初始化用的初始化信息
     * @return 返回初始化结果，已初始化时返回0
     */
    override fun init(params: VoxInitParams): Int {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            return runtimeDirector.invocationDispatch(1, this, arrayOf<Any?>(params)) as Int
        }
        // A failed doInit leaves initialized false, so the next call tries again: a first result
        // of 5 returns 5, and the next init calls doInit again. Once doInit has returned 0,
        // further calls return 0 without touching the engine.
        if (!initialized) {
            val result = doInit(params)
            initialized = result == 0
            return result
        }
        return 0
    }

    override fun unInit() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, EmptyArgs.EMPTY)
            return
        }
        // Does nothing when not initialized, so calling unInit twice runs doUnInit only once.
        if (initialized) {
            doUnInit()
            VoiceReporterState.resetReportState()
            initialized = false
        }
    }
}
