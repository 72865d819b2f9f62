/*
 * Base class for real-time voice plugins. It keeps the SDK context and a typed engine instance
 * passed in at construction, and returns them through two getters. Each getter first checks the
 * shared m__m director: if m__m is set and isRedirect reports that getter's index (0 or 1), the
 * result of invocationDispatch is cast and returned instead of the field.
 */
package com.torvinor.module.voice.impl

import com.torvinor.module.voice.api.IVoiceSDKContext
import com.torvinor.module.voice.api.realtime.IRealTimeVoiceInterface
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

abstract class AbstractRealTimeVoiceImpl<T>(context: IVoiceSDKContext, sdkInstance: T) : IRealTimeVoiceInterface {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    private val context = context
    @JvmField
    protected val sdkInstance = sdkInstance

    fun getContext(): IVoiceSDKContext {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, EmptyArgs.EMPTY) as IVoiceSDKContext
        } else {
            context
        }
    }

    fun getSdkInstance(): T {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, EmptyArgs.EMPTY) as T
        } else {
            sdkInstance
        }
    }
}
