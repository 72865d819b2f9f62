/*
 * Base class for voice setting plugins, built the same way as the real-time base. It stores the
 * SDK context and a typed engine instance and returns them through getters at indices 0 and 1,
 * either of which m__m may redirect. The sdkInstance field is assigned in the init block below,
 * not at its declaration.
 */
package com.torvinor.module.voice.impl

import com.torvinor.module.voice.api.IVoiceSDKContext
import com.torvinor.module.voice.api.setting.IVoiceSettingInterface
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

abstract class AbstractVoiceSettingImpl<T>(context: IVoiceSDKContext, sdkInstance: T) : IVoiceSettingInterface {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    private val context: IVoiceSDKContext = context
    @JvmField
    protected val sdkInstance: T

    fun getContext(): IVoiceSDKContext {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, EmptyArgs.EMPTY) as IVoiceSDKContext
        } else context
    }

    fun getSdkInstance(): T {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, EmptyArgs.EMPTY) as T
        } else sdkInstance
    }

    init {
        this.sdkInstance = sdkInstance
    }
}
