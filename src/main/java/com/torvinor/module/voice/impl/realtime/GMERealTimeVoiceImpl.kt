/*
 * Maps the abstract real-time voice API onto a GME ITMGContext. Room, block-list, range-audio,
 * position and stream-level calls each go to the matching SDK call, and the SDK's integer result
 * is returned unchanged. Every method first checks the shared companion runtimeDirector. When it
 * is set and reports a redirect for that method's own index, the arguments go to
 * invocationDispatch and its cast result is returned instead of running the body. Entering and
 * switching rooms turn the hex-string auth buffer into bytes with hexString2ByteArray before
 * calling the SDK. Entering and exiting also log nonzero results and report them through
 * H5LogReporter.
 */
package com.torvinor.module.voice.impl.realtime

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.voice.api.IVoiceSDKContext
import com.torvinor.module.voice.api.VOXQualityLevel
import com.torvinor.module.voice.api.model.VoxEnterRoomParams
import com.torvinor.module.voice.impl.AbstractRealTimeVoiceImpl
import com.torvinor.module.voice.utils.h5log.H5LogReporter
import com.gme.TMG.ITMGContext
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * Keeps no state of its own; the SDK context passed in is held by the abstract base and reached
 * here as sdkInstance, and runtimeDirector is shared by all instances through the companion.
 */
class GMERealTimeVoiceImpl(
    context: IVoiceSDKContext,
    sdkInstance: ITMGContext
) : AbstractRealTimeVoiceImpl<ITMGContext>(context, sdkInstance) {

    override fun setRoomType(roomType: Int): Int {
        // Redirect index 4 belongs to this method alone. The dispatcher result is cast with as
        // Int, so a dispatcher returning another type throws ClassCastException here. The same
        // guard, with a distinct index from 0 to 13 per method, opens every method below.
        runtimeDirector?.let { m ->
            if (m.isRedirect(4)) {
                return m.invocationDispatch(
                    4,
                    this,
                    arrayOf(roomType)
                ) as Int
            }
        }
        return sdkInstance.GetRoom().ChangeRoomType(roomType)
    }

    override fun addUserToBlockList(uid: String): Int {
        runtimeDirector?.let { m ->
            if (m.isRedirect(5)) {
                return m.invocationDispatch(
                    5,
                    this,
                    arrayOf(uid)
                ) as Int
            }
        }
        return sdkInstance.GetAudioCtrl().AddAudioBlackList(uid)
    }

    override fun removeUserFromBlockList(uid: String): Int {
        runtimeDirector?.let { m ->
            if (m.isRedirect(6)) {
                return m.invocationDispatch(
                    6,
                    this,
                    arrayOf(uid)
                ) as Int
            }
        }
        return sdkInstance.GetAudioCtrl().RemoveAudioBlackList(uid)
    }


    override fun setTeamID(teamId: Int): Int {
        runtimeDirector?.let { m ->
            if (m.isRedirect(7)) {
                return m.invocationDispatch(
                    7,
                    this,
                    arrayOf(teamId)
                ) as Int
            }
        }
        return sdkInstance.SetRangeAudioTeamID(teamId)
    }

    override fun setTeamMode(teamMode: Int): Int {
        runtimeDirector?.let { m ->
            if (m.isRedirect(8)) {
                return m.invocationDispatch(
                    8,
                    this,
                    arrayOf(teamMode)
                ) as Int
            }
        }
        // The raw int is turned into the SDK's range-audio mode enum through the enum's own
        // valueOf before it is applied.
        val mode = ITMGContext.ITMG_RANGE_AUDIO_MODE.valueOf(teamMode)
        return sdkInstance.SetRangeAudioMode(mode)
    }

    override fun setSelfRecRange(selfRecRange: Int): Int {
        runtimeDirector?.let { m ->
            if (m.isRedirect(9)) {
                return m.invocationDispatch(
                    9,
                    this,
                    arrayOf(selfRecRange)
                ) as Int
            }
        }
        return sdkInstance.GetRoom().UpdateAudioRecvRange(selfRecRange)
    }


    override fun switchRoom(roomId: String, authBuffer: String): Int {
        runtimeDirector?.let { m ->
            if (m.isRedirect(3)) {
                return m.invocationDispatch(
                    3,
                    this,
                    arrayOf(roomId, authBuffer)
                ) as Int
            }
        }
        // Decoded the same way as in enterRoom, so authBuffer needs an even-length hex string to
        // map byte for byte.
        val authBufferArray = hexString2ByteArray(authBuffer)
        return sdkInstance.GetRoom().SwitchRoom(
            roomId,
            authBufferArray
        )
    }

    /**
     * The position comes as ints and the three axis vectors as nullable float arrays; all four are
     * passed to the SDK with no checks here.
     */
    override fun updateSelfPosition(
        position: IntArray,
        axisForward: FloatArray?,
        axisRight: FloatArray?,
        axisUp: FloatArray?
    ): Int {
        runtimeDirector?.let { m ->
            if (m.isRedirect(10)) {
                return m.invocationDispatch(
                    10,
                    this,
                    arrayOf(position, axisForward, axisRight, axisUp)
                ) as Int
            }
        }
        return sdkInstance.GetRoom().UpdateSelfPosition(position, axisForward, axisRight, axisUp)
    }

    override fun getRecvAudioStreamLevel(uid: String): Int {
        runtimeDirector?.let { m ->
            if (m.isRedirect(11)) {
                return m.invocationDispatch(
                    11,
                    this,
                    arrayOf(uid)
                ) as Int
            }
        }
        return sdkInstance.GetAudioCtrl().GetRecvStreamLevel(uid)
    }

    override fun getSendAudioStreamLevel(): Int {
        runtimeDirector?.let { m ->
            if (m.isRedirect(12)) {
                return m.invocationDispatch(
                    12,
                    this,
                    arrayOf()
                ) as Int
            }
        }
        return sdkInstance.GetAudioCtrl().GetSendStreamLevel()
    }

    override fun exitRoom(): Int {
        runtimeDirector?.let { m ->
            if (m.isRedirect(1)) {
                return m.invocationDispatch(
                    1,
                    this,
                    arrayOf()
                ) as Int
            }
        }
        // Leaving while not in a room counts as success: 0 is returned without calling the SDK's
        // ExitRoom, so a second exit also returns 0.
        if (!sdkInstance.IsRoomEntered()) {
            ComboLog.d("ExitRoom, exitRoom success because user is not in room")
            return 0
        }
        val ret = sdkInstance.ExitRoom()
        // Only a nonzero SDK code is logged and reported; the code is still returned to the caller
        // either way.
        if (ret != 0) {
            val errorInfo = "ExitRoomFailure, ret $ret"
            ComboLog.d("ExitRoom, $errorInfo")
            H5LogReporter.report("ExitRoomFailure", errorInfo)
        }
        return ret
    }

    override fun isInRoom(): Boolean {
        runtimeDirector?.let { m ->
            if (m.isRedirect(2)) {
                return m.invocationDispatch(
                    2,
                    this,
                    arrayOf()
                ) as Boolean
            }
        }
        return sdkInstance.IsRoomEntered()
    }

    override fun enterRoom(params: VoxEnterRoomParams): Int {
        runtimeDirector?.let { m ->
            if (m.isRedirect(0)) {
                return m.invocationDispatch(
                    0,
                    this,
                    arrayOf(params)
                ) as Int
            }
        }
        val roomId = params.roomId
        val authBuffer = params.authBuffer
        val roomType = params.roomType
        ComboLog.d("EnterRoom Start EnterRoom, roomId: $roomId, roomType: $roomType")
        // roomType arrives as text. A numeric value such as "2" becomes app scene 2, while null or
        // non-numeric text falls back to VOXQualityLevel.LOW.value.
        val appScene = (roomType?.toIntOrNull() ?: VOXQualityLevel.LOW.value)
        val authBufferArray = hexString2ByteArray(authBuffer)
        val vRet = sdkInstance.EnterRoom(
            roomId,
            appScene,
            authBufferArray
        )
        // A nonzero result is logged and sent to H5LogReporter under the EnterRoomFailure tag,
        // then returned as is.
        if (vRet != 0) {
            val errorInfo = "EnterRoomFailure, ret $vRet"
            ComboLog.d("EnterRoom $errorInfo")
            H5LogReporter.report(
                "EnterRoomFailure",
                errorInfo
            )
        }
        return vRet
    }

    /**
     * Reads the string two characters at a time as base-16 numbers, so "0aff" gives bytes 10 and
     * -1, because 255 wraps to -1 in toByte. An odd length leaves a one-character last chunk, so
     * "abc" gives -85 and 12. Any non-hex character makes toInt throw NumberFormatException.
     */
    private fun hexString2ByteArray(data: String): ByteArray {
        runtimeDirector?.let { m ->
            if (m.isRedirect(13)) {
                return m.invocationDispatch(
                    13,
                    this,
                    arrayOf(data)
                ) as ByteArray
            }
        }
        return data.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    }

    companion object {
        // Hotfix redirect hook; when set, calls are dispatched through it
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }
}
