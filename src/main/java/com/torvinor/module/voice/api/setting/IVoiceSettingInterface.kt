/*
 * Declares voice controls on top of the plugin interface: pausing and resuming, mic and speaker
 * volume, status and on/off switches, plus free-form string parameters.
 */
package com.torvinor.module.voice.api.setting

import com.torvinor.module.voice.api.IVoicePluginInterface

interface IVoiceSettingInterface : IVoicePluginInterface {

  /**
   * These return Int codes whose meaning the interface leaves to implementations.
   */
  fun pause(): Int
  fun resume(): Int

  fun setMicVolume(volume: Double): Int
  fun getMicVolume(): Double
  fun getMicStatus(): Int
  fun enableMic(enable: Boolean): Int

  fun setSpeakerVolume(volume: Double): Int
  fun getSpeakerVolume(): Double
  fun getSpeakerStatus(): Int
  fun enableSpeaker(enable: Boolean): Int

  /**
   * 扩展用
   */
  fun setAdvanceParams(key: String, value: String)
}
