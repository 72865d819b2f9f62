/*
 * Declares read-only access to the voice SDK: a check for whether it is initialized, and getters
 * for the message center, settings plugin and real-time voice plugin.
 */
package com.torvinor.module.voice.api

import com.torvinor.module.voice.api.message.IMessageCenter
import com.torvinor.module.voice.api.realtime.IRealTimeVoiceInterface
import com.torvinor.module.voice.api.setting.IVoiceSettingInterface

public interface IVoiceSDKContext {
    public fun isInit(): Boolean

    public fun getMessageCenter(): IMessageCenter

    public fun getVoiceSettingPlugin(): IVoiceSettingInterface

    public fun getRealTimeVoicePlugin(): IRealTimeVoiceInterface
}
