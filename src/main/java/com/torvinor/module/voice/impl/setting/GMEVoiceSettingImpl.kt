/*
 * Maps the abstract voice settings API onto a GME ITMGContext. Pause and resume, mic and speaker
 * switches and states, volumes and free-form advanced parameters each go to a single SDK call.
 * Volumes are fractions on the API side and integers on the SDK side, scaled by MAX_VOLUME in both
 * directions. Every method first checks the shared companion runtimeDirector for a redirect of its
 * own index and, if one is reported, returns the dispatcher's result instead of running its body.
 */
package com.torvinor.module.voice.impl.setting

import com.torvinor.module.voice.api.IVoiceSDKContext
import com.torvinor.module.voice.impl.AbstractVoiceSettingImpl
import com.gme.TMG.ITMGContext
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * Keeps no state of its own; the SDK context is held by the abstract base and reached as
 * sdkInstance.
 */
class GMEVoiceSettingImpl(
    context: IVoiceSDKContext,
    sdkInstance: ITMGContext
) : AbstractVoiceSettingImpl<ITMGContext>(context, sdkInstance) {

    override fun pause(): Int {
        // Indices here run from 0 to 10 and are checked against this class's own companion
        // runtimeDirector, which is separate from the one in the real-time class. Each cast, such
        // as as Int here, throws ClassCastException if the dispatcher returns another type.
        runtimeDirector?.let { m ->
            if (m.isRedirect(0)) {
                return m.invocationDispatch(
                    0,
                    this,
                    arrayOf()
                ) as Int
            }
        }
        return sdkInstance.Pause()
    }

    override fun resume(): Int {
        runtimeDirector?.let { m ->
            if (m.isRedirect(1)) {
                return m.invocationDispatch(
                    1,
                    this,
                    arrayOf()
                ) as Int
            }
        }
        return sdkInstance.Resume()
    }

    override fun enableMic(enabled: Boolean): Int {
        runtimeDirector?.let { m ->
            if (m.isRedirect(2)) {
                return m.invocationDispatch(
                    2,
                    this,
                    arrayOf(enabled)
                ) as Int
            }
        }
        return sdkInstance.GetAudioCtrl().EnableMic(enabled)
    }

    override fun enableSpeaker(enabled: Boolean): Int {
        runtimeDirector?.let { m ->
            if (m.isRedirect(3)) {
                return m.invocationDispatch(
                    3,
                    this,
                    arrayOf(enabled)
                ) as Int
            }
        }
        return sdkInstance.GetAudioCtrl().EnableSpeaker(enabled)
    }

    override fun setMicVolume(volume: Double): Int {
        runtimeDirector?.let { m ->
            if (m.isRedirect(4)) {
                return m.invocationDispatch(
                    4,
                    this,
                    arrayOf(volume)
                ) as Int
            }
        }
        // The fraction is scaled by 200 and truncated toward zero, so 0.5 gives 100 and 0.333
        // gives 66.6, sent as 66.
        val gmeVolume = (MAX_VOLUME * volume).toInt()
        return sdkInstance.GetAudioCtrl().SetMicVolume(gmeVolume)
    }

    override fun setSpeakerVolume(volume: Double): Int {
        runtimeDirector?.let { m ->
            if (m.isRedirect(5)) {
                return m.invocationDispatch(
                    5,
                    this,
                    arrayOf(volume)
                ) as Int
            }
        }
        // Same scaling as the mic volume, so 1.0 gives 200.
        val gmeVolume = (MAX_VOLUME * volume).toInt()
        return sdkInstance.GetAudioCtrl().SetSpeakerVolume(gmeVolume)
    }

    override fun getMicStatus(): Int {
        runtimeDirector?.let { m ->
            if (m.isRedirect(6)) {
                return m.invocationDispatch(
                    6,
                    this,
                    arrayOf()
                ) as Int
            }
        }
        return sdkInstance.GetAudioCtrl().GetMicState()
    }

    override fun getSpeakerStatus(): Int {
        runtimeDirector?.let { m ->
            if (m.isRedirect(7)) {
                return m.invocationDispatch(
                    7,
                    this,
                    arrayOf()
                ) as Int
            }
        }
        return sdkInstance.GetAudioCtrl().GetSpeakerState()
    }

    override fun getMicVolume(): Double {
        runtimeDirector?.let { m ->
            if (m.isRedirect(8)) {
                return m.invocationDispatch(
                    8,
                    this,
                    arrayOf()
                ) as Double
            }
        }
        // The inverse of the setter: an SDK value of 66 reads back as 0.33. After truncation on
        // set, a get need not return the exact fraction that was set.
        return sdkInstance.GetAudioCtrl().GetMicVolume().toDouble() / MAX_VOLUME
    }

    override fun getSpeakerVolume(): Double {
        runtimeDirector?.let { m ->
            if (m.isRedirect(9)) {
                return m.invocationDispatch(
                    9,
                    this,
                    arrayOf()
                ) as Double
            }
        }
        // Divides by the same 200 as the mic getter, so 100 reads back as 0.5.
        return sdkInstance.GetAudioCtrl().GetSpeakerVolume().toDouble() / MAX_VOLUME
    }

    override fun setAdvanceParams(key: String, value: String) {
        runtimeDirector?.let { m ->
            if (m.isRedirect(10)) {
                // This method returns nothing, so the dispatcher's result is discarded. The
                // explicit return then skips the SDK call.
                m.invocationDispatch(
                    10,
                    this,
                    arrayOf(key, value)
                )
                return
            }
        }
        sdkInstance.SetAdvanceParams(key, value)
    }

    companion object {
        /**
         * SDK-side volume that the API fraction 1.0 corresponds to; both setters multiply by it
         * and both getters divide by it.
         */
        const val MAX_VOLUME = 200

        // Hotfix redirect hook; when set, calls are dispatched through it
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

}
