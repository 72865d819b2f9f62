/*
 * Exposes voice-chat operations to a string-keyed invoke bridge. The nested Dispatcher maps a
 * function name and a raw params string to one of the annotated methods, and wraps the caller's
 * callback id in a DefaultInvokeCallback. Each method rejects null or empty required arguments
 * through VoxHandler.callbackErrorWhenParamsIsNullOrEmpty, then forwards the work to VoxHandler on
 * the Android main thread. A call made off the main thread is launched on the shared mainScope and
 * finishes after the invoke has returned. Methods wrapped by runInMainThreadSafeAndCheckSdkInit
 * first require VoxHandler.thirdPartySdkIsInit; the rest skip that check. The IVoxModuleInternal
 * lifecycle hooks attach the Application context and tear the SDK down on quitGame or onGameExit.
 */
package com.torvinor.module.voice

import android.app.Application
import android.os.Looper
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.base.annotations.ComboDispatcher
import com.landaren.combo.base.annotations.ComboInvoke
import com.landaren.combo.base.annotations.ComboInvokeReturn
import com.landaren.combo.base.annotations.ComboModule
import com.landaren.combo.base.annotations.ComboParam
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IVoxModuleInternal
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject

@ComboModule(
    moduleName = "vox",
    dispatchPath = "vox"
)
object VoxModule : IVoxModuleInternal {

    @JvmField
    val mainScope = MainScope()

    /**
     * Receives the whole raw params string as config, not one extracted field. Unlike most setters
     * it does not check whether the SDK is initialized, because this call is what starts it.
     */
    @ComboInvoke(funcName = "init")
    fun init(config: String?, @ComboParam callback: IInvokeCallback) {
        // The log level is parsed on the calling thread, before the main-thread hop. Any parse
        // failure gives null rather than an error callback. For example, {"log_level":3} gives 3
        // and {"log_level":"4"} gives 4. {"log_level":3.9} gives 3, because toInt truncates.
        // {"log_level":""}, {"log_level":"x"} and a missing key all give null. A null config
        // becomes JSONObject(""), which throws, so the result is also null.
        val logLevel = try {
            val json = JSONObject(config ?: "")
            val level = json.opt("log_level")
            when (level) {
                is Number -> level.toInt()
                is String -> level.takeIf { it.isNotEmpty() }?.toIntOrNull()
                else -> null
            }
        } catch (e: Throwable) {
            null
        }
        runInMainThreadSafe(callback) {
            VoxHandler.init(logLevel = logLevel, callback = callback)
        }
    }

    @ComboInvoke(funcName = "uninit")
    fun unInit(@ComboParam callback: IInvokeCallback) {
        runInMainThreadSafeAndCheckSdkInit(callback) {
            VoxHandler.unInit(callback)
        }
    }

    /**
     * Runs without the SDK-initialized check. Only room_id and auth_key are required; auth_key_ver
     * and room_quality_level pass through even when empty. Through the Dispatcher each argument
     * comes from optString, so a missing key arrives as "" rather than null.
     */
    @ComboInvoke(funcName = "enter_room")
    fun enterRoom(
        @ComboParam(paramName = "room_id") roomId: String?,
        @ComboParam(paramName = "auth_key") authKey: String?,
        @ComboParam(paramName = "auth_key_ver") authKeyVer: String?,
        @ComboParam(paramName = "room_quality_level") roomQualityLevel: String?,
        @ComboParam callback: IInvokeCallback
    ) {
        runInMainThreadSafe(callback) {
            // room_id is checked before auth_key. When both are missing, only the room_id error is
            // reported.
            when {
                roomId.isNullOrEmpty() -> {
                    VoxHandler.callbackErrorWhenParamsIsNullOrEmpty(callback, "room_id", roomId, callback)
                }
                authKey.isNullOrEmpty() -> {
                    VoxHandler.callbackErrorWhenParamsIsNullOrEmpty(callback, "auth_key", authKey, callback)
                }
                else -> {
                    // roomQualityLevel is forwarded as the bizType argument.
                    VoxHandler.enterRoom(
                        roomId = roomId,
                        authKey = authKey,
                        authKeyVersion = authKeyVer,
                        bizType = roomQualityLevel,
                        callback = callback
                    )
                }
            }
        }
    }

    @ComboInvoke(funcName = "exit_room")
    fun exitRoom(@ComboParam callback: IInvokeCallback) {
        runInMainThreadSafeAndCheckSdkInit(callback) {
            VoxHandler.exitRoom(callback)
        }
    }

    /**
     * From the Dispatcher this receives the entire params string, not a JSON field. A caller must
     * therefore send the bare value, such as "2", rather than an object.
     */
    @ComboInvoke(funcName = "set_room_audio_quality")
    fun setRoomAudioQuality(roomQualityLevel: String?, @ComboParam callback: IInvokeCallback) {
        runInMainThreadSafeAndCheckSdkInit(callback) {
            if (roomQualityLevel.isNullOrEmpty()) {
                VoxHandler.callbackErrorWhenParamsIsNullOrEmpty(callback, "room_quality_level", roomQualityLevel, callback)
            } else {
                VoxHandler.setRoomAudioQuality(roomQualityLevel, callback)
            }
        }
    }

    /**
     * Like the other single-value setters called with the raw params string, it skips the
     * SDK-initialized check.
     */
    @ComboInvoke(funcName = "set_team_id")
    fun setTeamId(teamId: String?, @ComboParam callback: IInvokeCallback) {
        runInMainThreadSafe(callback) {
            if (teamId.isNullOrEmpty()) {
                VoxHandler.callbackErrorWhenParamsIsNullOrEmpty(callback, "teamId", teamId, callback)
            } else {
                VoxHandler.setTeamId(teamId, callback)
            }
        }
    }

    @ComboInvoke(funcName = "set_team_mode")
    fun setTeamMode(teamModel: String?, @ComboParam callback: IInvokeCallback) {
        runInMainThreadSafe(callback) {
            if (teamModel.isNullOrEmpty()) {
                VoxHandler.callbackErrorWhenParamsIsNullOrEmpty(callback, "teamModel", teamModel, callback)
            } else {
                VoxHandler.setTeamMode(teamModel, callback)
            }
        }
    }

    /**
     * Unlike set_self_recv_range, this value is read from the recv_range key of a JSON object. A
     * raw string here becomes an empty JSON object and ends in the missing-parameter error.
     */
    @ComboInvoke(funcName = "enable_range_recv")
    fun enableRangeAudioRecvRange(
        @ComboParam(paramName = "recv_range") recvRange: String?,
        @ComboParam callback: IInvokeCallback
    ) {
        runInMainThreadSafe(callback) {
            if (recvRange.isNullOrEmpty()) {
                VoxHandler.callbackErrorWhenParamsIsNullOrEmpty(callback, "recv_range", recvRange, callback)
            } else {
                VoxHandler.enableRangeAudioRecvRange(recvRange, callback)
            }
        }
    }

    @ComboInvoke(funcName = "set_self_recv_range")
    fun setSelfRecvRange(recvRange: String?, @ComboParam callback: IInvokeCallback) {
        runInMainThreadSafe(callback) {
            if (recvRange.isNullOrEmpty()) {
                VoxHandler.callbackErrorWhenParamsIsNullOrEmpty(callback, "recv_range", recvRange, callback)
            } else {
                VoxHandler.setSelfRecvRange(recvRange, callback)
            }
        }
    }

    @ComboInvoke(funcName = "update_self_position")
    fun updateSelfPosition(
        @ComboParam(paramName = "x") x: String?,
        @ComboParam(paramName = "y") y: String?,
        @ComboParam(paramName = "z") z: String?,
        @ComboParam callback: IInvokeCallback
    ) {
        runInMainThreadSafe(callback) {
            // Coordinates are checked in x, y, z order, so only the first missing one is reported.
            when {
                x.isNullOrEmpty() -> {
                    VoxHandler.callbackErrorWhenParamsIsNullOrEmpty(callback, "x", x, callback)
                }
                y.isNullOrEmpty() -> {
                    VoxHandler.callbackErrorWhenParamsIsNullOrEmpty(callback, "y", y, callback)
                }
                z.isNullOrEmpty() -> {
                    VoxHandler.callbackErrorWhenParamsIsNullOrEmpty(callback, "z", z, callback)
                }
                else -> {
                    // Each non-empty string is converted by toIntOrDefault, and the results are
                    // packed in x, y, z order. The empty checks above only guarantee non-empty
                    // text, not numeric text.
                    VoxHandler.updateSelfPosition(intArrayOf(x.toIntOrDefault(), y.toIntOrDefault(), z.toIntOrDefault()), callback)
                }
            }
        }
    }

    /**
     * Needs no arguments and, like the other range-audio calls, skips the SDK-initialized check.
     */
    @ComboInvoke(funcName = "clear_range_audio_settings")
    fun clearRangeAudioSettings(@ComboParam callback: IInvokeCallback) {
        runInMainThreadSafe(callback) {
            VoxHandler.clearRangeAudioSettings(callback)
        }
    }

    @ComboInvoke(funcName = "add_user_to_block_list")
    fun addUserToBlockList(uid: String?, @ComboParam callback: IInvokeCallback) {
        runInMainThreadSafeAndCheckSdkInit(callback) {
            if (uid.isNullOrEmpty()) {
                VoxHandler.callbackErrorWhenParamsIsNullOrEmpty(callback, "uid", uid, callback)
            } else {
                VoxHandler.addUserToBlockList(uid, callback)
            }
        }
    }

    @ComboInvoke(funcName = "remove_user_from_block_list")
    fun removeUserToBlockList(uid: String?, @ComboParam callback: IInvokeCallback) {
        runInMainThreadSafeAndCheckSdkInit(callback) {
            if (uid.isNullOrEmpty()) {
                VoxHandler.callbackErrorWhenParamsIsNullOrEmpty(callback, "uid", uid, callback)
            } else {
                VoxHandler.removeUserFromBlockList(uid, callback)
            }
        }
    }

    @ComboInvoke(funcName = "set_speaker_volume")
    fun setSpeakerVolume(volume: String?, @ComboParam callback: IInvokeCallback) {
        runInMainThreadSafeAndCheckSdkInit(callback) {
            if (volume.isNullOrEmpty()) {
                VoxHandler.callbackErrorWhenParamsIsNullOrEmpty(callback, "volume", volume, callback)
            } else {
                VoxHandler.setSpeakerVolume(volume, callback)
            }
        }
    }

    /**
     * uids is non-null and is not checked for emptiness. The Dispatcher passes the raw params
     * string, which is at least "".
     */
    @ComboInvoke(funcName = "get_recv_audio_stream_level")
    fun getRecvAudioStreamLevel(uids: String, @ComboParam callback: IInvokeCallback) {
        runInMainThreadSafeAndCheckSdkInit(callback) {
            VoxHandler.getRecvAudioStreamLevel(uids, callback)
        }
    }

    @ComboInvoke(funcName = "get_send_audio_stream_level")
    fun getSendAudioStreamLevel(@ComboParam callback: IInvokeCallback) {
        runInMainThreadSafeAndCheckSdkInit(callback) {
            VoxHandler.getSendAudioStreamLevel(callback)
        }
    }

    /**
     * Answered synchronously through invokeReturn with a constant. It makes no VoxHandler call and
     * no callback.
     */
    @ComboInvokeReturn(funcName = "get_mic_count")
    fun getMicCount(): String {
        return "1"
    }

    @ComboInvoke(funcName = "get_speaker_status")
    fun getSpeakerStatus(@ComboParam callback: IInvokeCallback) {
        runInMainThreadSafeAndCheckSdkInit(callback) {
            VoxHandler.getSpeakerStatus(callback)
        }
    }

    @ComboInvoke(funcName = "get_mic_status")
    fun getMicStatus(@ComboParam callback: IInvokeCallback) {
        runInMainThreadSafeAndCheckSdkInit(callback) {
            VoxHandler.getMicStatus(callback)
        }
    }

    @ComboInvoke(funcName = "get_speaker_volume")
    fun getSpeakerVolume(@ComboParam callback: IInvokeCallback) {
        runInMainThreadSafeAndCheckSdkInit(callback) {
            VoxHandler.getSpeakerVolume(callback)
        }
    }

    @ComboInvoke(funcName = "get_mic_volume")
    fun getMicVolume(@ComboParam callback: IInvokeCallback) {
        runInMainThreadSafeAndCheckSdkInit(callback) {
            VoxHandler.getMicVolume(callback)
        }
    }

    @ComboInvoke(funcName = "set_mic_volume")
    fun setMicVolume(volume: String?, @ComboParam callback: IInvokeCallback) {
        runInMainThreadSafeAndCheckSdkInit(callback) {
            if (volume.isNullOrEmpty()) {
                VoxHandler.callbackErrorWhenParamsIsNullOrEmpty(callback, "volume", volume, callback)
            } else {
                VoxHandler.setMicVolume(volume, callback)
            }
        }
    }

    @ComboInvoke(funcName = "enable_mic")
    fun enableMic(enable: String?, @ComboParam callback: IInvokeCallback) {
        runInMainThreadSafeAndCheckSdkInit(callback) {
            if (enable.isNullOrEmpty()) {
                VoxHandler.callbackErrorWhenParamsIsNullOrEmpty(callback, "enable", enable, callback)
            } else {
                VoxHandler.enableMic(enable.toBooleanInner(), callback)
            }
        }
    }

    @ComboInvoke(funcName = "enable_speaker")
    fun enableSpeaker(enable: String?, @ComboParam callback: IInvokeCallback) {
        runInMainThreadSafeAndCheckSdkInit(callback) {
            if (enable.isNullOrEmpty()) {
                VoxHandler.callbackErrorWhenParamsIsNullOrEmpty(callback, "enable", enable, callback)
            } else {
                VoxHandler.enableSpeaker(enable.toBooleanInner(), callback)
            }
        }
    }

    /**
     * Unlike enable_mic and enable_speaker, this call does not require the SDK to be initialized.
     */
    @ComboInvoke(funcName = "enable_bluetooth_mic")
    fun enableBluetoothMic(enable: String?, @ComboParam callback: IInvokeCallback) {
        runInMainThreadSafe(callback) {
            if (enable.isNullOrEmpty()) {
                VoxHandler.callbackErrorWhenParamsIsNullOrEmpty(callback, "enable", enable, callback)
            } else {
                VoxHandler.enableBluetoothMic(enable.toBooleanInner(), callback)
            }
        }
    }

    /**
     * Takes no callback, so when the SDK is not initialized the call returns silently. The
     * Dispatcher ignores callbackId for pause and resume, so no result is ever reported.
     */
    @ComboInvoke(funcName = "pause_audio_stream")
    override fun pause() {
        if (!VoxHandler.thirdPartySdkIsInit()) return
        runInMainThreadSafe {
            VoxHandler.pause()
        }
    }

    @ComboInvoke(funcName = "resume_audio_stream")
    override fun resume() {
        if (!VoxHandler.thirdPartySdkIsInit()) return
        runInMainThreadSafe {
            VoxHandler.resume()
        }
    }

    /**
     * Turns a synchronous throw into a failed Result. This covers both the inline run and the
     * launch call itself. On the launched path the runnable's own exceptions are caught inside the
     * coroutine, so they never reach this Result. Callers of this overload ignore the returned
     * value.
     */
    private fun runInMainThreadSafe(runnable: Runnable): Result<Unit> {
        return runCatching {
            runInMainThread(runnable)
        }
    }

    private fun runInMainThread(runnable: Runnable) {
        // A background thread with no Looper returns null, which also differs from the main
        // looper, so its work is launched too.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // 如果不是在主线程中
            mainScope.launch {
                // Catching here keeps a failing runnable from reaching the coroutine's
                // uncaught-exception handling. The failure is dropped, so callers that need error
                // reporting wrap their own runnable, as the callback overload does.
                runCatching { runnable.run() }
            }
        } else {
            runnable.run()
        }
    }

    /**
     * Routes any captured failure to the caller's callback, so each invoke ends in exactly one
     * callback, whether the work ran synchronously or was launched.
     */
    private fun runInMainThreadSafe(callback: IInvokeCallback, runnable: Runnable) {
        // The inner runCatching catches failures of the work itself, whether it runs inline or
        // inside the launched coroutine. The outer onFailure only sees what escapes the wrapper
        // synchronously, such as a throw from launching.
        runInMainThreadSafe(Runnable {
            runCatching { runnable.run() }.onFailure { VoxHandler.callbackErrorWhenException(callback, it) }
        })
            .onFailure {
                VoxHandler.callbackErrorWhenException(callback, it)
            }
    }

    /**
     * The initialized check runs on the calling thread before any hop. A not-initialized call
     * therefore gets its callback synchronously, and the runnable is never scheduled.
     */
    private fun runInMainThreadSafeAndCheckSdkInit(callback: IInvokeCallback, runnable: Runnable) {
        if (!VoxHandler.thirdPartySdkIsInit()) {
            VoxHandler.thirdPartySdkNotInitCallback(callback)
        } else {
            runInMainThreadSafe(callback, runnable)
        }
    }

    /**
     * Distinct from the scripted init(config, callback). It only hands the Application context to
     * VoxHandler and does not start the SDK.
     */
    override fun init(context: Application) {
        VoxHandler.attachContext(context)
    }

    override fun setLanguage(lang: String) {

    }

    override fun setEnvironment(env: Int) {

    }

    /**
     * The initialized check runs inside the runnable, on the main thread, so it sees the state at
     * the moment teardown actually runs. unInitInternal takes no callback, because lifecycle hooks
     * have no caller to answer.
     */
    override fun quitGame() {
        runInMainThreadSafe {
            if (!VoxHandler.thirdPartySdkIsInit()) {
                return@runInMainThreadSafe
            }
            VoxHandler.unInitInternal()
        }
    }

    override fun onGameInitStart() {

    }

    override fun onGameInitSuccess() {

    }

    override fun onGameEnter(userId: String, region: String) {

    }

    /**
     * Identical to quitGame: it tears down the SDK only when it is initialized.
     */
    override fun onGameExit() {
        runInMainThreadSafe {
            if (!VoxHandler.thirdPartySdkIsInit()) {
                return@runInMainThreadSafe
            }
            VoxHandler.unInitInternal()
        }
    }

    override fun onGameReconnection() {

    }

    @ComboDispatcher(
        moduleName = "vox",
        dispatchPath = "vox",
    )
    /**
     * Bridge entry point registered for the same module name and dispatch path as VoxModule. It
     * converts string calls into the typed methods above and always passes a freshly built
     * DefaultInvokeCallback. That callback carries the callback id, the function name and "vox".
     */
    object Dispatcher : IComboDispatcher {

        override fun invoke(functionName: String, params: String?, callbackId: Int) {
            // Null params become "". JSONObject("") throws, so paramsJson falls back to an empty
            // object. Every optString lookup then returns "", and the method reports the missing
            // parameter.
            val p: String = params ?: ""
            // Non-JSON params also give an empty paramsJson, but p is still passed unchanged to
            // the single-value methods. For example, set_team_id with params "t7" calls
            // setTeamId("t7"). enter_room with params "abc" sees room_id as "" and reports it
            // missing.
            val paramsJson = try {
                JSONObject(p)
            } catch (e: Exception) {
                JSONObject()
            }
            // The names here match the funcName of each @ComboInvoke annotation. A new invoke
            // method needs a branch here, or it falls into the unknown-method reply.
            when (functionName) {
                "init" -> {
                    init(p, DefaultInvokeCallback(callbackId, "init", "vox"))
                }

                "uninit" -> {
                    unInit(DefaultInvokeCallback(callbackId, "uninit", "vox"))
                }

                "enter_room" -> {
                    enterRoom(
                        roomId = paramsJson.optString("room_id"),
                        authKey = paramsJson.optString("auth_key"),
                        authKeyVer = paramsJson.optString("auth_key_ver"),
                        roomQualityLevel = paramsJson.optString("room_quality_level"),
                        callback = DefaultInvokeCallback(callbackId, "enter_room", "vox")
                    )
                }

                "exit_room" -> {
                    exitRoom(DefaultInvokeCallback(callbackId, "exit_room", "vox"))
                }

                "set_room_audio_quality" -> {
                    setRoomAudioQuality(p, DefaultInvokeCallback(callbackId, "set_room_audio_quality", "vox"))
                }

                "set_team_id" -> {
                    setTeamId(p, DefaultInvokeCallback(callbackId, "set_team_id", "vox"))
                }

                "set_team_mode" -> {
                    setTeamMode(p, DefaultInvokeCallback(callbackId, "set_team_mode", "vox"))
                }

                "enable_range_recv" -> {
                    enableRangeAudioRecvRange(
                        paramsJson.optString("recv_range"),
                        DefaultInvokeCallback(callbackId, "enable_range_recv", "vox")
                    )
                }

                "set_self_recv_range" -> {
                    setSelfRecvRange(p, DefaultInvokeCallback(callbackId, "set_self_recv_range", "vox"))
                }

                "update_self_position" -> {
                    updateSelfPosition(
                        paramsJson.optString("x"),
                        paramsJson.optString("y"),
                        paramsJson.optString("z"),
                        DefaultInvokeCallback(callbackId, "update_self_position", "vox")
                    )
                }

                "clear_range_audio_settings" -> {
                    clearRangeAudioSettings(DefaultInvokeCallback(callbackId, "clear_range_audio_settings", "vox"))
                }

                "add_user_to_block_list" -> {
                    addUserToBlockList(p, DefaultInvokeCallback(callbackId, "add_user_to_block_list", "vox"))
                }

                "remove_user_from_block_list" -> {
                    removeUserToBlockList(p, DefaultInvokeCallback(callbackId, "remove_user_from_block_list", "vox"))
                }

                "set_speaker_volume" -> {
                    setSpeakerVolume(p, DefaultInvokeCallback(callbackId, "set_speaker_volume", "vox"))
                }

                "get_recv_audio_stream_level" -> {
                    getRecvAudioStreamLevel(p, DefaultInvokeCallback(callbackId, "get_recv_audio_stream_level", "vox"))
                }

                "get_send_audio_stream_level" -> {
                    getSendAudioStreamLevel(DefaultInvokeCallback(callbackId, "get_send_audio_stream_level", "vox"))
                }

                "get_speaker_status" -> {
                    getSpeakerStatus(DefaultInvokeCallback(callbackId, "get_speaker_status", "vox"))
                }

                "get_mic_status" -> {
                    getMicStatus(DefaultInvokeCallback(callbackId, "get_mic_status", "vox"))
                }

                "get_speaker_volume" -> {
                    getSpeakerVolume(DefaultInvokeCallback(callbackId, "get_speaker_volume", "vox"))
                }

                "get_mic_volume" -> {
                    getMicVolume(DefaultInvokeCallback(callbackId, "get_mic_volume", "vox"))
                }

                "set_mic_volume" -> {
                    setMicVolume(p, DefaultInvokeCallback(callbackId, "set_mic_volume", "vox"))
                }

                "enable_mic" -> {
                    enableMic(p, DefaultInvokeCallback(callbackId, "enable_mic", "vox"))
                }

                "enable_speaker" -> {
                    enableSpeaker(p, DefaultInvokeCallback(callbackId, "enable_speaker", "vox"))
                }

                "enable_bluetooth_mic" -> {
                    enableBluetoothMic(p, DefaultInvokeCallback(callbackId, "enable_bluetooth_mic", "vox"))
                }

                "resume_audio_stream" -> {
                    VoxModule.resume()
                }

                "pause_audio_stream" -> {
                    VoxModule.pause()
                }

                else -> {
                    // A negative callbackId means the caller expects no reply, so an unknown name
                    // is then ignored silently. Otherwise the caller receives code -10 with the
                    // unmatched name in the message.
                    if (callbackId >= 0) {
                        DefaultInvokeCallback(
                            callbackId,
                            "",
                            ""
                        ).callback(-10, "no such method: $functionName found in combo.")
                    }
                }
            }
        }

        /**
         * The synchronous path: the result is returned as a string instead of being sent through a
         * callback. Only get_mic_count is routed here.
         */
        override fun invokeReturn(functionName: String, params: String?): String {
            val p: String = params ?: ""
            val paramsJson = try {
                JSONObject(p)
            } catch (e: Exception) {
                JSONObject()
            }
            when (functionName) {
                "get_mic_count" -> {
                    return getMicCount().toString()
                }
            }
            // Unknown names get a JSON error string. Here ret is the string "-10", and the message
            // names this dispatcher's JVM class, VoxModule$Dispatcher.
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${Dispatcher::class.java.name}\"}"
        }
    }
}
