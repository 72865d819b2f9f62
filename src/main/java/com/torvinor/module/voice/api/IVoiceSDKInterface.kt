/*
 * Declares the full voice SDK contract: it repeats the four members of IVoiceSDKContext without
 * extending it. It adds log configuration and an init/unInit lifecycle driven by a VoxInitParams
 * object.
 */
package com.torvinor.module.voice.api

import com.torvinor.module.voice.api.message.IMessageCenter
import com.torvinor.module.voice.api.model.VoxInitParams
import com.torvinor.module.voice.api.realtime.IRealTimeVoiceInterface
import com.torvinor.module.voice.api.setting.IVoiceSettingInterface

/**
 * Voice SDK Interface
 *
 * 插件使用 RuntimeDirector, 必须遵照强类型接口
 * 所有接口参数如果需要传递对应对象请创建对应的 class
 * 参考字段 [VoxInitParams]
 *
 * 注意: 不要使用默认值，必须强制直接参数指定
 */
public interface IVoiceSDKInterface {
    public fun isInit(): Boolean

    public fun getMessageCenter(): IMessageCenter

    public fun getVoiceSettingPlugin(): IVoiceSettingInterface

    public fun getRealTimeVoicePlugin(): IRealTimeVoiceInterface

    /**
     * logLevel is nullable, so callers may pass null; what null means is left to the
     * implementation.
     */
    public fun setLogLevel(logLevel: Int?)

    public fun setLogPath(logPath: String)

    public fun init(params: VoxInitParams): Int

    public fun unInit()
}
