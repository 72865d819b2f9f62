/*
 * This object is the single entry point for a voice-chat SDK. It gets room credentials from a
 * backend request, creates and initializes the SDK instance, enters or switches rooms, and passes
 * mic, speaker, range, team and block-list settings through to the SDK. Every public call answers
 * its IInvokeCallback with a JSON string built by dealCallback, which holds a "ret" code from
 * VOXReturnCode and a "msg". Settings given before the SDK is initialized are cached in
 * PreInitRepository, and so are range and position given while the SDK is not in a room. Each
 * cached value is removed as it is replayed, either right after init or when the room is entered.
 * Pending enter-room and exit-room callbacks are kept in IMessageCenter, so that only one of each
 * is in flight and a later step can answer it exactly once.
 */
package com.torvinor.module.voice

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.voice.api.IVoiceSDKInterface
import com.torvinor.module.voice.api.VOXQualityLevel
import com.torvinor.module.voice.api.VoiceSDKType
import com.torvinor.module.voice.api.message.CallbackType
import com.torvinor.module.voice.api.message.IMessageCenter
import com.torvinor.module.voice.api.model.VoxEnterRoomParams
import com.torvinor.module.voice.api.model.VoxInitParams
import com.torvinor.module.voice.api.realtime.IRealTimeVoiceInterface
import com.torvinor.module.voice.api.setting.IVoiceSettingInterface
import com.torvinor.module.voice.impl.GMEVoiceSDK
import com.torvinor.module.voice.utils.eventreport.EventReporter
import com.torvinor.module.voice.utils.eventreport.VoiceReporterState
import com.torvinor.openapi.ComboApplication
import com.google.gson.annotations.SerializedName
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.interf.ILaunchModuleInternal
import com.landaren.combo.interf.PermissionRequestInfoV2
import com.landaren.platform.utilities.JsonHelper
import org.json.JSONArray

/**
 * A single process-wide instance, so the current SDK type, app id, user id and log level last
 * across calls until unInitInternal resets them.
 */
object VoxHandler {

    /**
     * Outcome of the backend enter-room request. Success carries the parsed response body. Failure
     * carries the backend code and message, with the message set to "" when the backend sent none.
     */
    sealed class ComboVoxApiEnterRoomResult {
        data class Success(val enterRoomEntity: EnterRoomEntity) : ComboVoxApiEnterRoomResult()
        data class Failure(val code: Int, val message: String) : ComboVoxApiEnterRoomResult()
    }

    /**
     * Response body of the enter-room request, with JSON keys mapped by SerializedName. Both
     * fields are nullable, so a key missing from the response leaves the property null.
     */
    data class EnterRoomEntity(
        @SerializedName("provider_type")
        val providerType: Int?,
        @SerializedName("gme_auth_info")
        val gmeAuthInfo: GmeAuthInfo?
    ) {
        /**
         * Equality uses only providerType and gmeAuthInfo. GmeAuthInfo is a data class, so the
         * nested values are compared by content.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as EnterRoomEntity

            if (providerType != other.providerType) return false
            if (gmeAuthInfo != other.gmeAuthInfo) return false

            return true
        }

        /**
         * Kept consistent with equals, and a null field adds 0. For example, with both fields null
         * the result is 31 * 0 + 0 = 0.
         */
        override fun hashCode(): Int {
            var result = providerType?.hashCode() ?: 0
            result = 31 * result + (gmeAuthInfo?.hashCode() ?: 0)
            return result
        }

        /**
         * authBuffer is passed to the SDK's enter-room or switch-room call. dwSdkAppId is turned
         * into the app id string used for SDK init.
         */
        data class GmeAuthInfo(
            @SerializedName("auth_buffer")
            val authBuffer: String?,
            @SerializedName("dw_sdk_app_id")
            val dwSdkAppId: Long?
        )
    }

    /**
     * A fun interface, so comboVoxApiEnterRoom can be given a lambda.
     */
    fun interface IComboVoxApiEnterRoomCallback {
        fun onResult(result: ComboVoxApiEnterRoomResult)
    }

    /**
     * Stays null until the first successful enter-room response. While it is null, sdk() falls
     * back to GME_SDK and thirdPartySdkIsInit reports false.
     */
    private var curSDKType: VoiceSDKType? = null
    /**
     * Holds one instance per type. Instances stay in the map after unInit, so a later init reuses
     * the same object.
     */
    private val sdkMap: MutableMap<VoiceSDKType, IVoiceSDKInterface> = mutableMapOf()

    /**
     * App id and user id of the last init. checkAppIdChange and checkUserIdChange compare against
     * them, and unInitInternal sets them back to null.
     */
    private var curAppID: String? = null
    private var curUserId: String? = null
    /**
     * Applied with setLogLevel right before each SDK init. init() overwrites it and unInitInternal
     * resets it to 1.
     */
    private var curLogLevel: Int? = 1

    /**
     * Resolved once, on first access, which happens when the first SDK instance is created. If
     * attachContext has not been called by then, the current activity's application context is
     * used, and a later attachContext has no effect.
     */
    private val context: Context by lazy {
        injectedApplicationContext ?: ComboApplication.getCurrentActivity().applicationContext
    }

    /**
     * Holds an application context only, because attachContext stores applicationContext and never
     * the Context it is given.
     */
    @SuppressLint("StaticFieldLeak")
    private var injectedApplicationContext: Context? = null

    /**
     * Only takes effect if it is called before the first SDK instance is created, because the lazy
     * context is fixed after that.
     */
    fun attachContext(applicationContext: Context) {
        injectedApplicationContext = applicationContext.applicationContext
    }

    /**
     * Goes through sdk(), so it creates the SDK instance on first use even when nothing has been
     * initialized yet.
     */
    private fun realtime(): IRealTimeVoiceInterface {
        return sdk().realTimeVoicePlugin
    }

    private fun setting(): IVoiceSettingInterface {
        return sdk().voiceSettingPlugin
    }

    /**
     * Uses the type recorded by the last enter-room response, or GME_SDK before any response, and
     * creates the instance on first use.
     */
    private fun sdk(): IVoiceSDKInterface {
        val sdkType = curSDKType ?: VoiceSDKType.GME_SDK
        return getSDKInstance(sdkType)
    }

    /**
     * Answers the callback with VOX_RET_FAILED_EXCEPTION, putting the same text in both msg and
     * err_msg, then prints the stack trace.
     */
    fun IInvokeCallback.callbackErrorWhenException(t: Throwable) {
        exceptionErrorCallback(
            this,
            "invoke function:${invokeName()} throw Exception:${t.message}",
            "invoke function:${invokeName()} throw Exception:${t.message}"
        )
        t.printStackTrace()
    }

    /**
     * The receiver supplies only invokeName(); the error goes to the callback parameter. The
     * function returns Unit whether or not it sent an error, so the caller gets no signal to stop.
     * For example, null gives "cannot be null", "" gives "cannot be empty", and a non-empty list
     * sends nothing.
     */
    fun <T> IInvokeCallback.callbackErrorWhenParamsIsNullOrEmpty(
        paramName: String,
        param: T?,
        callback: IInvokeCallback
    ) {
        // Null is checked first, then String, List, Set and Map in turn. The first match decides
        // the message, and every other type or a non-empty value gives null.
        val errMsg = when {
            param == null -> "functionName=${invokeName()}: $paramName cannot be null"
            param is String && param.isEmpty() -> "functionName=${invokeName()}: $paramName cannot be empty"
            param is List<*> && param.isEmpty() -> "functionName=${invokeName()}: $paramName cannot be an empty list"
            param is Set<*> && param.isEmpty() -> "functionName=${invokeName()}: $paramName cannot be an empty set"
            param is Map<*, *> && param.isEmpty() -> "functionName=${invokeName()}: $paramName cannot be an empty map"
            else -> null
        }
        errMsg?.let {
            sdkErrorCallback(callback, it, "please check params")
        }
    }

    /**
     * On a cache miss it builds the instance and stores it, so later calls for the same type
     * return that object.
     */
    private fun getSDKInstance(type: VoiceSDKType): IVoiceSDKInterface {
        return sdkMap[type] ?: genSDKInstance(type).also { sdkMap[type] = it }
    }

    /**
     * The when is used as an expression, so the compiler requires a branch for every VoiceSDKType
     * value.
     */
    private fun genSDKInstance(type: VoiceSDKType): IVoiceSDKInterface {
        return when (type) {
            VoiceSDKType.GME_SDK -> GMEVoiceSDK(context)
        }
    }


    /**
     * Returns true only when an app id was already recorded and the new one differs. For example,
     * old "123" and new "456" gives true, while old null gives false, so the very first init never
     * counts as a change.
     */
    private fun checkAppIdChange(curAppIdNew: String): Boolean {
        val curAppIdOld = curAppID
        if (curAppIdOld != null && curAppIdNew != curAppIdOld) {
            return true
        }
        return false
    }

    /**
     * Same rule as checkAppIdChange, applied to the role id: a recorded id that differs gives
     * true, and no recorded id gives false.
     */
    private fun checkUserIdChange(newUserId: String): Boolean {
        val oldUserId = curUserId
        if (oldUserId != null && newUserId != oldUserId) {
            return true
        }
        return false
    }

    fun thirdPartySdkIsInit(): Boolean {
        // The null check comes first, so before any enter-room response this returns false without
        // creating an SDK instance.
        return curSDKType != null && sdk().isInit()
    }

    /**
     * Clears the recorded identity and every cached pre-init setting before shutting down the SDK.
     * curSDKType is left as it is, so afterwards thirdPartySdkIsInit depends only on the SDK's own
     * isInit.
     */
    fun unInitInternal() {
        curAppID = null
        curUserId = null
        curLogLevel = 1

        // 清理 SDK 初始化前缓存的设置
        PreInitRepository.beforeSDKInitDataMap.clear()

        // With curSDKType still null, this shuts down the GME_SDK instance and creates it first if
        // it did not exist.
        sdk().unInit()
    }

    /**
     * Only records the log level and reports success. The SDK itself is initialized later, in
     * enterRoomResult, once the backend returns credentials.
     */
    fun init(logLevel: Int?, callback: IInvokeCallback) {
        curLogLevel = logLevel
        commonSuccessCallback(callback)
    }

    fun unInit(callback: IInvokeCallback) {
        // The success answer is sent after the teardown, whatever the SDK's unInit did.
        unInitInternal()
        commonSuccessCallback(callback)
    }

    /**
     * Checks the room id, rejects a second enter-room while one is pending, and registers the
     * callback. It then asks the backend for credentials; enterRoomResult initializes the SDK and
     * enters or switches the room.
     */
    fun enterRoom(
        roomId: String,
        authKey: String,
        authKeyVersion: String?,
        bizType: String?,
        callback: IInvokeCallback,
    ) {
        // The game server id, used both as the request's region and as the suffix of the room id
        // given to the SDK.
        val region = SDKData.getInstance().gameData.serverId

        // roomId length must not exceed 100
        if (roomId.length > 100) {
            // Reported as an SDK error (-11) before any callback is registered, so it does not
            // block a later enterRoom.
            sdkErrorCallback(callback, "RoomId too long.", " RoomId too long.")
            return
        }

        // Only one enter-room may be in flight. Once the room is entered (result 0), the range and
        // position cached before then are applied.
        if (IMessageCenter.hasJobRunning(CallbackType.CALLBACK_ENTER_ROOM)) {
            // Only the new callback gets the duplicate code (-100). The callback already pending
            // is left untouched.
            duplicateErrorCallback(callback, "repeat call enter room:$roomId", "repeat call enter room:$roomId")
            return
        }
        // Holding the callback under CALLBACK_ENTER_ROOM lets each failure branch in
        // enterRoomResult, and exitRoom, take it with removeCallback and answer it once.
        IMessageCenter.registerCallback(CallbackType.CALLBACK_ENTER_ROOM, callback) { retCode ->
            if (retCode == 0) {
                // Range and position are cached while the SDK is not in a room, so they are
                // applied here. Each restore removes its entry, so a cached value is applied only
                // once.
                PreInitRepository.restorePerInitData<String>(VOXPerInitDataConsts.RANGE) { range ->
                    realtime().setSelfRecRange(range.toIntOrDefault())
                }
                PreInitRepository.restorePerInitData<IntArray>(VOXPerInitDataConsts.POS) { pos ->
                    realtime().updateSelfPosition(pos)
                }
            }
        }

        // A null authKeyVersion is sent as "1". The lambda runs when the backend responds.
        comboVoxApiEnterRoom(roomId, authKey, region, authKeyVersion ?: "1") { result ->
            enterRoomResult(region, roomId, bizType, result)
        }
    }

    /**
     * Turns the backend result into SDK init plus enter or switch room. Every failure removes the
     * pending enter-room callback and answers it. On SDK success the callback stays registered for
     * the room result.
     */
    private fun enterRoomResult(region: String, roomId: String, bizType: String?, result: ComboVoxApiEnterRoomResult) {
        when (result) {
            is ComboVoxApiEnterRoomResult.Success -> {
                // A missing authBuffer becomes "" and a missing app id becomes "", so init still
                // runs with empty values.
                val authBuffer = result.enterRoomEntity.gmeAuthInfo?.authBuffer.orEmpty()
                val appId = result.enterRoomEntity.gmeAuthInfo?.dwSdkAppId?.toString() ?: ""
                val userId = SDKData.getInstance().gameData.roleId
                val sdkTypeStr = result.enterRoomEntity.providerType?.toString() ?: ""
                // The auth buffer is masked in the log, while app id, user id and provider type
                // are logged as they are.
                ComboLog.d("VOX, comboVOXApiEnterRoom result, appId: $appId, uid: $userId, authBuffer: ***, providerType: $sdkTypeStr")
                val thisSDKType = VoiceSDKType.toType(sdkTypeStr)
                val hasInit = thirdPartySdkIsInit()
                // Changes are checked only when the SDK is already initialized. Otherwise the new
                // identity is simply recorded and init runs.
                if (hasInit) {
                    // SDK 类型、AppID 或 UserId 发生变化时，先反初始化当前 SDK
                    if (thisSDKType != curSDKType || checkAppIdChange(appId) || checkUserIdChange(userId)) {
                        // unInitInternal resets the log level to 1, so it is saved and put back so
                        // that the level from init() survives a switch. The teardown also drops
                        // every cached setting, including range and position saved while out of a
                        // room.
                        val keptLogLevel = curLogLevel
                        unInitInternal()
                        curLogLevel = keptLogLevel
                        ComboLog.d("VOX, SDKType Change, unitInternal")
                    }
                }
                // Recorded before init runs, so after a failed init these fields still hold the
                // new identity.
                curSDKType = thisSDKType
                curAppID = appId
                curUserId = userId
                // The log level is set on the SDK before init, on every call of this branch.
                sdk().setLogLevel(curLogLevel)
                ComboLog.d("VOX, Set Log Level: $curLogLevel")
                // Any nonzero init result is treated as failure.
                val initResult = sdk().init(VoxInitParams(appID = appId, userID = userId, serverId = region))
                // For example, room "lobby" with region "s1" gives "lobby_s1". This id is used for
                // reporting, for the SDK calls and for VoiceReporterState.
                val roomIdWithRegion = "${roomId}_$region"
                if (initResult != 0) {
                    EventReporter.reportEnterRoomFailure(
                        roomIdWithRegion,
                        0,
                        -1,
                        initResult.toString(),
                        curSDKType!!.sdkName
                    )
                    // removeCallback hands back the pending callback, or null if it has already
                    // been taken, so the caller is answered at most once.
                    IMessageCenter.removeCallback(CallbackType.CALLBACK_ENTER_ROOM)?.run {
                        thirdPartErrorCallback(this, "InitFailed, $initResult", "InitFailed, $initResult")
                    }
                    // Returning here skips the replay below, so bluetooth, team and range settings
                    // stay cached.
                    return
                }

                // Bluetooth, team id and team mode are replayed right after init and before the
                // room call, while range and position wait for the room-entered result. Enabled
                // maps to "0", as in enableBluetoothMic.
                PreInitRepository.restorePerInitData<Boolean>(VOXPerInitDataConsts.BLUETOOTH_MIC) { enable ->
                    setting().setAdvanceParams("BluetoothUseMedia", if (enable) "0" else "1")
                }
                PreInitRepository.restorePerInitData<String>(VOXPerInitDataConsts.TEAM_ID) { teamId ->
                    realtime().setTeamID(teamId.toIntOrDefault())
                }
                PreInitRepository.restorePerInitData<String>(VOXPerInitDataConsts.TEAM_MODE) { teamMod ->
                    realtime().setTeamMode(teamMod.toIntOrDefault())
                }

                // If the SDK is already in a room it switches rooms instead of entering. On a zero
                // result nothing answers the caller here, and the registered callback stays
                // pending.
                val isInRoom = realtime().isInRoom()
                // Recorded before either call, so it also holds the target room when switchRoom or
                // enterRoom fails.
                VoiceReporterState.updateJoiningRoomId(roomIdWithRegion)
                if (isInRoom) {
                    val switchResult = realtime().switchRoom(roomIdWithRegion, authBuffer)
                    if (switchResult != 0) {
                        EventReporter.reportEnterRoomFailure(
                            roomIdWithRegion,
                            0,
                            -1,
                            switchResult.toString(),
                            curSDKType!!.sdkName
                        )
                        IMessageCenter.removeCallback(CallbackType.CALLBACK_ENTER_ROOM)?.run {
                            thirdPartErrorCallback(
                                this,
                                "SwitchRoomFailed, $switchResult",
                                "SwitchRoomFailed, $switchResult"
                            )
                        }
                    }
                } else {
                    // bizType is passed on as given and may be null.
                    val enterRoomResult = realtime().enterRoom(
                        VoxEnterRoomParams(
                            roomId = roomIdWithRegion,
                            authBuffer = authBuffer,
                            bizType = bizType
                        )
                    )
                    if (enterRoomResult != 0) {
                        EventReporter.reportEnterRoomFailure(
                            roomIdWithRegion,
                            0,
                            -1,
                            enterRoomResult.toString(),
                            curSDKType!!.sdkName
                        )
                        IMessageCenter.removeCallback(CallbackType.CALLBACK_ENTER_ROOM)?.run {
                            thirdPartErrorCallback(
                                this,
                                "EnterRoomFailed, $enterRoomResult",
                                "EnterRoomFailed, $enterRoomResult"
                            )
                        }
                    }
                }
            }

            is ComboVoxApiEnterRoomResult.Failure -> {
                // Backend failure: the SDK is not touched, and the failure is reported with custom
                // code -10.
                val roomIdWithRegion = "${roomId}_$region"
                // The SDK name is reported only when the SDK is initialized, otherwise "".
                val sdkTypeStr = if (thirdPartySdkIsInit()) curSDKType?.sdkName ?: "" else ""
                EventReporter.reportEnterRoomFailure(
                    roomIdWithRegion,
                    0,
                    // 自定义错误码
                    -10,
                    "",
                    sdkTypeStr
                )
                // The backend code and message go into both msg and err_msg, with ret -10
                // (VOX_RET_FAILED_BE).
                IMessageCenter.removeCallback(CallbackType.CALLBACK_ENTER_ROOM)?.run {
                    serviceErrorCallback(
                        this,
                        "error code: ${result.code}, msg: ${result.message}",
                        "server error code: ${result.code}, msg: ${result.message}"
                    )
                }
            }
        }
    }

    /**
     * Sends room, region and auth key to the endpoint registered as "enterRoom" and maps the
     * response to the sealed result.
     */
    private fun comboVoxApiEnterRoom(
        roomId: String,
        authKey: String,
        region: String,
        authKeyVersion: String,
        callback: IComboVoxApiEnterRoomCallback
    ) {
        // The auth key is masked in the log.
        ComboLog.d("comboVoxApiEnterRoom start, roomId: $roomId, authKey: ***, region: $region, authKeyVersion: $authKeyVersion, enterRoom url: enterRoom")
        // enqueue is asynchronous, so the result reaches the callback later and enterRoom returns
        // first.
        ComboNetClient.default()
            .requestWithUrlId("enterRoom")
            .withClientConfig { }
            .withRequestConfig {
                body = mapOf(
                    "room_id" to roomId,
                    "region" to region,
                    "auth_key" to authKey,
                    "auth_key_version" to authKeyVersion
                )
            }
            .enqueue { code: Int, message: String?, data: EnterRoomEntity? ->
                if (code == 0 && data != null) {
                    callback.onResult(ComboVoxApiEnterRoomResult.Success(data))
                } else {
                    callback.onResult(ComboVoxApiEnterRoomResult.Failure(code, message.orEmpty()))
                }
            }
    }

    /**
     * Rejects a repeated call and a call made while not in a room, fails any pending enter-room,
     * then exits and answers synchronously from the SDK's return code.
     */
    fun exitRoom(callback: IInvokeCallback) {
        if (IMessageCenter.hasJobRunning(CallbackType.CALLBACK_EXIT_ROOM)) {
            duplicateErrorCallback(callback, "repeat call exit room", "repeat call exit room")
            return
        }
        // When the SDK is not in a room this answers -1 and leaves any pending enter-room callback
        // as it is.
        if (!realtime().isInRoom()) {
            thirdPartErrorCallback(callback, "exit room failed", "exit room failed")
            return
        }
        // 退房前，进房callback未通知，这种情况需要告知进房失败
        IMessageCenter.removeCallback(key = CallbackType.CALLBACK_ENTER_ROOM)?.run {
            // The pending enter-room caller is told with -11 (VOX_RET_FAILED_SDK).
            sdkErrorCallback(this, "msg: call exit room, enter room fail", "msg: call exit room, enter room fail")
        }
        // Both branches below remove the callback again in the same call, so hasJobRunning for
        // exit-room is true only while exitRoom() runs.
        IMessageCenter.registerCallback(key = CallbackType.CALLBACK_EXIT_ROOM, iInvokeCallback = callback)
        val result = realtime().exitRoom()
        if (result != 0) {
            IMessageCenter.removeCallback(key = CallbackType.CALLBACK_EXIT_ROOM)?.run {
                thirdPartErrorCallback(this, "ExitRoomFailed", "ExitRoomFailed")
            }
        } else {
            IMessageCenter.removeCallback(key = CallbackType.CALLBACK_EXIT_ROOM)?.run {
                this.callbackSuccess("ExitRoomSuccess")
            }
        }
    }

    /**
     * hasMicrophoneStatus is set only when enabling succeeds and is never cleared here.
     */
    private fun enableMicInner(enable: Boolean, callback: IInvokeCallback) {
        val errCode = setting().enableMic(enable)
        if (errCode == VOXReturnCode.VOX_RET_SUCCESS) {
            if (enable) {
                VoiceReporterState.hasMicrophoneStatus = true
            }
            commonSuccessCallback(callback)
        } else {
            thirdPartErrorCallback(
                callback,
                "ret: $errCode",
                "ret: $errCode, error, msg: enable microphone failed"
            )
        }
    }

    /**
     * Enabling waits for the permission result, so the callback may be answered later. Disabling
     * skips the permission step and answers right away.
     */
    fun enableMic(enable: Boolean, callback: IInvokeCallback) {
        if (enable) {
            // 打开麦克风前先申请录音权限
            requestAudioPermission { permissionResult ->
                if (permissionResult) {
                    enableMicInner(enable = true, callback = callback)
                } else {
                    permissionErrorCallback(callback = callback)
                }
            }
        } else {
            enableMicInner(enable = false, callback = callback)
        }
    }

    /**
     * The config's isOversea flag chooses which permission path is used.
     */
    private fun requestAudioPermission(callback: (Boolean) -> Unit) {
        if (ConfigCenter.currentConfig().isOversea) {
            requestAudioPermissionForOS(callback)
        } else {
            requestAudioPermissionForCN(callback)
        }
    }

    /**
     * Asks through the launch module for the record-audio permission, using the current activity.
     */
    private fun requestAudioPermissionForCN(callback: (Boolean) -> Unit) {
        val internal: ILaunchModuleInternal? = ComboInternal.launchInternal()
        // If launchInternal() returns null, the permission is reported as not granted.
        if (internal != null) {
            val currentActivity: Activity = ComboApplication.getCurrentActivity()
            internal.requestPermissionV2ForNative(
                currentActivity,
                "android.permission.RECORD_AUDIO",
                PermissionRequestInfoV2(false, "", "")
            ) { granted ->
                callback(granted)
            }
        } else {
            callback(false)
        }
    }

    /**
     * Uses the launch module's native request without an activity. A null launch module reports
     * not granted.
     */
    private fun requestAudioPermissionForOS(callback: (Boolean) -> Unit) {
        val internal: ILaunchModuleInternal? = ComboInternal.launchInternal()
        if (internal != null) {
            internal.requestPermissionNative("android.permission.RECORD_AUDIO") { granted ->
                callback(granted)
            }
        } else {
            callback(false)
        }
    }

    /**
     * There is no init check, so before init this goes to the default GME_SDK instance through
     * setting().
     */
    fun enableSpeaker(enable: Boolean, callback: IInvokeCallback) {
        val errCode = setting().enableSpeaker(enable)
        if (errCode == VOXReturnCode.VOX_RET_SUCCESS) {
            commonSuccessCallback(callback)
        } else {
            thirdPartErrorCallback(
                callback,
                "ret: $errCode",
                "ret: $errCode, error, msg: enable speaker failed"
            )
        }
    }

    /**
     * Cached until init and replayed by enterRoomResult. Once initialized it is applied at once
     * and always reports success, because the SDK call returns nothing checked here.
     */
    fun enableBluetoothMic(enable: Boolean, callback: IInvokeCallback) {
        if (!thirdPartySdkIsInit()) {
            PreInitRepository.savePreInitData(VOXPerInitDataConsts.BLUETOOTH_MIC, enable)
            commonSuccessCallback(callback)
            return
        }
        setting().setAdvanceParams("BluetoothUseMedia", if (enable) "0" else "1")
        commonSuccessCallback(callback)
    }


    /**
     * Before init it caches the role id as team id, team mode 0 and the range (null becomes "0").
     * After init the range is applied only while in a room and is cached otherwise, with rangRes
     * left at 0.
     */
    fun enableRangeAudioRecvRange(recvRange: String?, callback: IInvokeCallback) {
        if (!thirdPartySdkIsInit()) {
            PreInitRepository.savePreInitData(VOXPerInitDataConsts.TEAM_ID, SDKData.getInstance().gameData.roleId)
            PreInitRepository.savePreInitData(VOXPerInitDataConsts.TEAM_MODE, 0)
            PreInitRepository.savePreInitData(VOXPerInitDataConsts.RANGE, recvRange ?: "0")
            commonSuccessCallback(callback)
            return
        }

        var rangRes = 0
        if (!realtime().isInRoom()) {
            PreInitRepository.savePreInitData(VOXPerInitDataConsts.RANGE, recvRange ?: "0")
        } else {
            // The range is parsed with toIntOrDefault, whose result for null or non-numeric text
            // is decided there.
            rangRes = realtime().setSelfRecRange(recvRange.toIntOrDefault())
        }

        // 以 roleId 作为队伍 ID，TEAM_MODE 设为 0
        val teamIDRes = realtime().setTeamID(SDKData.getInstance().gameData.roleId.toIntOrDefault())
        // Team id and team mode are set on the SDK whether or not it is in a room.
        val teamModelRes = realtime().setTeamMode(0)
        // The error text lists codes in the order team|range|mode. For example, "ret: 0|-1|0"
        // means only the range call failed.
        if (teamIDRes == 0 && teamModelRes == 0 && rangRes == 0) {
            commonSuccessCallback(callback)
        } else {
            thirdPartErrorCallback(
                callback,
                "ret: $teamIDRes|$rangRes|$teamModelRes",
                "ret: $teamIDRes|$rangRes|$teamModelRes msg: enable audio recv range failed "
            )
        }
    }

    /**
     * Before init zeros are cached, and after init they are sent to the SDK with return codes
     * ignored. Either way the caller always gets success.
     */
    fun clearRangeAudioSettings(callback: IInvokeCallback) {
        if (!thirdPartySdkIsInit()) {
            PreInitRepository.savePreInitData(VOXPerInitDataConsts.TEAM_ID, 0)
            PreInitRepository.savePreInitData(VOXPerInitDataConsts.TEAM_MODE, 0)
            PreInitRepository.savePreInitData(VOXPerInitDataConsts.RANGE, 0)
            PreInitRepository.savePreInitData(VOXPerInitDataConsts.POS, intArrayOf(0, 0, 0))
        } else {
            realtime().setTeamID(0)
            realtime().setTeamMode(0)
            realtime().setSelfRecRange(0)
            realtime().updateSelfPosition(intArrayOf(0, 0, 0))
        }
        commonSuccessCallback(callback)
    }

    /**
     * Cached only when the SDK is not initialized. Once initialized, the position goes to the SDK
     * even when it is not in a room, unlike the range.
     */
    fun updateSelfPosition(position: IntArray, callback: IInvokeCallback) {
        if (!thirdPartySdkIsInit()) {
            PreInitRepository.savePreInitData(VOXPerInitDataConsts.POS, position)
            commonSuccessCallback(callback)
            return
        }

        val updateResult = realtime().updateSelfPosition(position)
        if (updateResult == 0) {
            commonSuccessCallback(callback)
        } else {
            thirdPartErrorCallback(
                callback,
                "ret: $updateResult",
                "ret: $updateResult, msg: update self position failed "
            )
        }
    }

    /**
     * No callback and no init check; it acts on whatever instance sdk() returns.
     */
    fun pause() {
        setting().pause()
    }

    fun resume() {
        setting().resume()
    }

    /**
     * Negative values are rejected with -11. The raw string, not the parsed number, is what gets
     * cached.
     */
    fun setSelfRecvRange(recvRange: String, callback: IInvokeCallback) {
        val recvRangeInt = recvRange.toIntOrDefault()
        if (recvRangeInt < 0) {
            sdkErrorCallback(callback, "recv range is invalid", "recv range is invalid")
            return
        }

        // The range is cached when the SDK is not initialized or not in a room, and the caller is
        // answered with success.
        if (!thirdPartySdkIsInit() || !realtime().isInRoom()) {
            PreInitRepository.savePreInitData(VOXPerInitDataConsts.RANGE, recvRange)
            commonSuccessCallback(callback)
            return
        }
        /**
         * 正常业务流程需要在进房以后，才进行设置
         */
        val resultSetRange = realtime().setSelfRecRange(recvRange = recvRangeInt)
        if (resultSetRange == 0) {
            commonSuccessCallback(callback)
        } else {
            thirdPartErrorCallback(
                callback,
                "ret: $resultSetRange",
                "ret: $resultSetRange, error, msg: set self recv range failed"
            )
        }
    }

    /**
     * 设置队ID，SDK 未初始化时先缓存，初始化后再设置
     */
    fun setTeamId(teamId: String, callback: IInvokeCallback) {
        // After init the team id is sent as an integer, parsed with toIntOrDefault.
        if (!thirdPartySdkIsInit()) {
            PreInitRepository.savePreInitData(VOXPerInitDataConsts.TEAM_ID, teamId)
            commonSuccessCallback(callback)
            return
        }
        val sdkResponseCode = realtime().setTeamID(teamId.toIntOrDefault())
        if (sdkResponseCode == 0) {
            commonSuccessCallback(callback)
        } else {
            thirdPartErrorCallback(callback, "ret: $sdkResponseCode", "ret: $sdkResponseCode, error, msg: set team id failed")
        }
    }

    /**
     * 设置teamMode，SDK 未初始化时先缓存，初始化后再设置
     */
    fun setTeamMode(teamMode: String, callback: IInvokeCallback) {
        // Before init the raw string is cached, and enterRoomResult replays it after init.
        if (!thirdPartySdkIsInit()) {
            PreInitRepository.savePreInitData(VOXPerInitDataConsts.TEAM_MODE, teamMode)
            commonSuccessCallback(callback)
            return
        }
        val sdkResponseCode = realtime().setTeamMode(teamMode.toIntOrDefault())
        if (sdkResponseCode == 0) {
            commonSuccessCallback(callback)
        } else {
            thirdPartErrorCallback(
                callback,
                "ret: $sdkResponseCode",
                "ret: $sdkResponseCode, error, msg: set team mode failed"
            )
        }
    }

    /**
     * There is no init check. Any nonzero SDK code is answered with -1.
     */
    fun addUserToBlockList(uid: String, callback: IInvokeCallback) {
        val sdkResponseCode = realtime().addUserToBlockList(uid = uid)
        if (sdkResponseCode == 0) {
            commonSuccessCallback(callback)
        } else {
            thirdPartErrorCallback(
                callback,
                "ret: $sdkResponseCode",
                "ret: $sdkResponseCode, error, msg: add user to block list failed"
            )
        }
    }

    /**
     * Mirrors addUserToBlockList; any nonzero SDK code is answered with -1.
     */
    fun removeUserFromBlockList(uid: String, callback: IInvokeCallback) {
        val sdkResponseCode = realtime().removeUserFromBlockList(uid = uid)
        if (sdkResponseCode == 0) {
            commonSuccessCallback(callback)
        } else {
            thirdPartErrorCallback(
                callback,
                "ret: $sdkResponseCode",
                "ret: $sdkResponseCode, error, msg: remove user to block list failed"
            )
        }
    }

    /**
     * Text that cannot be parsed falls back to the LOW level value. A number outside the range
     * from LOW to HIGH is answered with -1 and not sent to the SDK.
     */
    fun setRoomAudioQuality(roomType: String, callback: IInvokeCallback) {
        val defaultQuality = VOXQualityLevel.LOW
        val qualityLevel = roomType.toIntOrDefault(defaultQuality.value)
        if (qualityLevel < defaultQuality.value || qualityLevel > VOXQualityLevel.HIGH.value) {
            thirdPartErrorCallback(callback, "quality is invalid:$qualityLevel", "quality is invalid:$qualityLevel")
            return
        }
        val sdkResponseCode = realtime().setRoomType(roomType = qualityLevel)
        if (sdkResponseCode == 0) {
            commonSuccessCallback(callback)
        } else {
            thirdPartErrorCallback(
                callback,
                "ret: $sdkResponseCode",
                "ret: $sdkResponseCode, error, msg: set room audio quality failed"
            )
        }
    }

    fun setMicVolume(volume: String, callback: IInvokeCallback) {
        val sdkResponseCode = setting().setMicVolume(volume.toDoubleDefault())
        if (sdkResponseCode == 0) {
            commonSuccessCallback(callback)
        } else {
            thirdPartErrorCallback(
                callback,
                "ret: $sdkResponseCode",
                "ret: $sdkResponseCode, error, msg: set mic volume failed"
            )
        }
    }

    fun setSpeakerVolume(volume: String, callback: IInvokeCallback) {
        val sdkResponseCode = setting().setSpeakerVolume(volume.toDoubleDefault())
        if (sdkResponseCode == 0) {
            commonSuccessCallback(callback)
        } else {
            thirdPartErrorCallback(
                callback,
                "ret: $sdkResponseCode",
                "ret: $sdkResponseCode, error, msg: set speaker volume failed"
            )
        }
    }

    /**
     * The getters below always answer success (0), with the SDK's value added under "status",
     * "volume" or "stream_level".
     */
    fun getMicStatus(callback: IInvokeCallback) {
        val map = mapOf(
            "status" to setting().getMicStatus().toString()
        )

        dealCallback(callback, VOXReturnCode.VOX_RET_SUCCESS, "success", map)
    }

    fun getSpeakerStatus(callback: IInvokeCallback) {
        val map = mapOf(
            "status" to setting().getSpeakerStatus().toString()
        )
        dealCallback(callback, VOXReturnCode.VOX_RET_SUCCESS, "success", map)
    }

    fun getMicVolume(callback: IInvokeCallback) {
        val map = mapOf(
            "volume" to setting().getMicVolume().toString()
        )
        dealCallback(callback, VOXReturnCode.VOX_RET_SUCCESS, "success", map)
    }

    fun getSpeakerVolume(callback: IInvokeCallback) {
        val map = mapOf(
            "volume" to setting().getSpeakerVolume().toString()
        )
        dealCallback(callback, VOXReturnCode.VOX_RET_SUCCESS, "success", map)
    }

    /**
     * uids must be JSON array text, for example ["a","b"] gives two entries. The JSONArray
     * constructor throws JSONException for other text, and it is not caught here.
     */
    fun getRecvAudioStreamLevel(uids: String, callback: IInvokeCallback) {
        val jsonArray = JSONArray(uids)
        val result = ArrayList<Map<String, Any?>>(jsonArray.length())
        for (i in 0 until jsonArray.length()) {
            val uid = jsonArray.getString(i)
            result.add(mapOf(
                "uid" to uid,
                "stream_level" to realtime().getRecvAudioStreamLevel(uid)
            ))
        }

        val map = mapOf(
            "stream_level_list" to result
        )

        dealCallback(callback, VOXReturnCode.VOX_RET_SUCCESS, "success", map)
    }

    fun getSendAudioStreamLevel(callback: IInvokeCallback) {
        val map = mapOf(
            "stream_level" to realtime().getSendAudioStreamLevel()
        )
        dealCallback(callback, VOXReturnCode.VOX_RET_SUCCESS, "success", map)
    }

    /**
     * Produces {"ret":0,"msg":"success"}, with no extra fields.
     */
    private fun commonSuccessCallback(callback: IInvokeCallback) {
        dealCallback(callback, VOXReturnCode.VOX_RET_SUCCESS, "success", null)
    }

    /**
     * Answers with -12 and the same text in msg and err_msg.
     */
    private fun permissionErrorCallback(callback: IInvokeCallback) {
        dealCallback(
            callback = callback,
            ret = VOXReturnCode.VOX_RET_FAILED_NO_PERMISSION,
            msg = "Failed to get permission to access microphone",
            extendInfo = mapOf("err_msg" to "Failed to get permission to access microphone")
        )
    }

    /**
     * The codes below differ only in ret: -13 for exception, -100 for duplicate, -11 for SDK
     * error, -10 for backend error and -1 for third-party error.
     */
    private fun exceptionErrorCallback(callback: IInvokeCallback, msg: String, errMsg: String) {
        dealCallback(
            callback = callback,
            ret = VOXReturnCode.VOX_RET_FAILED_EXCEPTION,
            msg = msg,
            extendInfo = mapOf("err_msg" to errMsg)
        )
    }

    private fun duplicateErrorCallback(callback: IInvokeCallback, msg: String, errMsg: String) {
        dealCallback(
            callback = callback,
            ret = VOXReturnCode.VOX_RET_DUPLICATE,
            msg = msg,
            extendInfo = mapOf("err_msg" to errMsg)
        )
    }

    private fun sdkErrorCallback(callback: IInvokeCallback, msg: String, errMsg: String) {
        dealCallback(
            callback = callback,
            ret = VOXReturnCode.VOX_RET_FAILED_SDK,
            msg = msg,
            extendInfo = mapOf("err_msg" to errMsg)
        )
    }

    private fun serviceErrorCallback(callback: IInvokeCallback, msg: String, errMsg: String) {
        dealCallback(
            callback = callback,
            ret = VOXReturnCode.VOX_RET_FAILED_BE,
            msg = msg,
            extendInfo = mapOf("err_msg" to errMsg)
        )
    }

    private fun thirdPartErrorCallback(callback: IInvokeCallback, msg: String, errMsg: String) {
        dealCallback(
            callback = callback,
            ret = VOXReturnCode.VOX_RET_FAILED_THIRD_PARTY,
            msg = msg,
            extendInfo = mapOf("err_msg" to errMsg)
        )
    }

    /**
     * Function  需要在第三方语音SDK初始化后执行的时候，必须进行检测
     * */
    fun IInvokeCallback.thirdPartySdkNotInitCallback() {
        // Answers with -14 and a message naming the invoked function, with no err_msg field.
        dealCallback(
            callback = this,
            ret = VOXReturnCode.VOX_RET_FAILED_THIRD_PARTY_SDK_NO_INIT,
            msg = "Function ${invokeName()} must be called after successfully entering the room.",
            extendInfo = null
        )
    }

    /**
     * ret and msg are written first and then extendInfo is merged in, so an extendInfo key named
     * "ret" or "msg" would replace them. The JSON is sent to the callback before it is logged.
     */
    private fun dealCallback(callback: IInvokeCallback, ret: Int, msg: String, extendInfo: Map<String, Any?>?) {
        val data = HashMap<String, Any?>()
        data["ret"] = ret
        data["msg"] = msg
        extendInfo?.let {
            data.putAll(it)
        }

        JsonHelper.toJSONString(data).also {
            callback.callbackPlainText(it)
            ComboLog.d(it)
        }
    }

    /**
     * Holds one value per key from VOXPerInitDataConsts, and the latest save replaces the earlier
     * one. unInitInternal clears all entries.
     */
    private object PreInitRepository {
        val beforeSDKInitDataMap: MutableMap<String, Any> = mutableMapOf()

        /**
         * The cast uses as?, so a stored value of another type reads as null.
         */
        inline fun <reified T> getPerInitData(key: String): T? = beforeSDKInitDataMap[key] as? T

        inline fun <reified T> remove(key: String): T? = beforeSDKInitDataMap.remove(key) as? T

        /**
         * The entry is removed whether or not the cast succeeds, and the worker runs only when the
         * value matches T.
         */
        inline fun <reified T> restorePerInitData(key: String, worker: (T) -> Unit) {
            (beforeSDKInitDataMap.remove(key) as? T)?.let {
                worker(it)
            }
        }

        fun savePreInitData(key: String, value: Any) {
            beforeSDKInitDataMap[key] = value
        }
    }

    /**
     * Keys for PreInitRepository, each shared by the code that saves a setting and the code that
     * replays it.
     */
    object VOXPerInitDataConsts {
        const val BLUETOOTH_MIC = "bluetooth_mic"
        const val POS = "pos"
        const val RANGE = "range"
        const val TEAM_ID = "team_id"
        const val TEAM_MODE = "team_mode"
    }

    /**
     * The ret values sent in every JSON answer: 0 means success and every negative value is a
     * failure kind.
     */
    object VOXReturnCode {
        const val VOX_RET_SUCCESS = 0
        const val VOX_RET_FAILED_THIRD_PARTY = -1

        const val VOX_RET_FAILED_BE = -10
        const val VOX_RET_FAILED_SDK = -11

        const val VOX_RET_FAILED_NO_PERMISSION = -12
        const val VOX_RET_FAILED_EXCEPTION = -13
        const val VOX_RET_FAILED_THIRD_PARTY_SDK_NO_INIT = -14
        const val VOX_RET_DUPLICATE = -100
    }


}
