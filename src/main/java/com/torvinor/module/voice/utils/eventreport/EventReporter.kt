/*
 * Builds tracking records for the voice room lifecycle. Each public report method packs its
 * arguments into a map of named fields, with mic flags turned into on or off. It then hands the
 * map and a stage number to log, which adds the session id, the current account and the role, and
 * sends the result through ComboTracker as a VoiceTraceEvent. Enter success, enter failure,
 * heartbeat and exit map to stages 1 to 4 under one action id and name. Every method checks
 * runtimeDirector for a redirect by index first, and failures are caught and written as warnings
 * instead of being thrown to the caller.
 */
package com.torvinor.module.voice.utils.eventreport

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.SDKData
import com.landaren.combo.MHYCombo
import com.landaren.combo.tracer.ComboTraceEvent
import com.landaren.combo.tracer.ComboTracker
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.util.HashMap

object EventReporter {

    const val TAG = "VoiceEventReporter"

    const val VOICE_VENDOR_GME = "gme"

    /**
     * These three values, together with the stage, go to ComboTraceEvent through VoiceTraceEvent
     * for every record.
     */
    const val TYPE = 0
    const val ACTION_ID = 1050
    const val ACTION_NAME = "game_voice_function"

    /**
     * Passed as the stage argument of VoiceTraceEvent, telling which lifecycle step a record
     * describes.
     */
    const val STAGE_ENTER_ROOM_SUCCESS = 1
    const val STAGE_ENTER_ROOM_FAILURE = 2
    const val STAGE_HEARTBEAT = 3
    const val STAGE_EXIT_ROOM = 4

    @JvmField
    var runtimeDirector: RuntimeDirector? = null


    /**
     * Only 1 maps to on; 0, -1 or any other status is reported as off.
     */
    private fun toReportMicroPhoneStatus(microPhoneStatus: Int): String {
        if (runtimeDirector?.isRedirect(6) == true) {
            return runtimeDirector?.invocationDispatch(6, this, arrayOf(microPhoneStatus)) as String
        }
        return if (microPhoneStatus == 1) "on" else "off"
    }

    private fun toReportHasMicrophone(hasMic: Boolean): String {
        if (runtimeDirector?.isRedirect(7) == true) {
            return runtimeDirector?.invocationDispatch(7, this, arrayOf(hasMic)) as String
        }
        return if (hasMic) "on" else "off"
    }

    private fun logWarning(message: String, t: Throwable) {
        if (runtimeDirector?.isRedirect(5) == true) {
            runtimeDirector?.invocationDispatch(5, this, arrayOf(message, t))
            return
        }
        ComboLog.w("$TAG Failed to $message", t)
    }


    /**
     * The default sessionId is evaluated at each call, so it reflects whatever session
     * VoiceReporterState holds at that moment; callers may pass their own id instead. session_id
     * is written into the caller's map and replaces any value already there.
     */
    private fun log(stage: Int, map: HashMap<String, Any?>, sessionId: String = VoiceReporterState.currentSessionId()) {
        if (runtimeDirector?.isRedirect(4) == true) {
            runtimeDirector?.invocationDispatch(4, this, arrayOf(stage, map, sessionId))
            return
        }
        try {
            val account = MHYCombo.accountModule()
            // A null account module gives an empty account id and type rather than skipping the
            // record.
            val accountId = account?.accountId ?: ""
            val accountType = account?.accountType ?: ""
            val roleId = SDKData.getInstance().gameData.roleId
            map["session_id"] = sessionId

            ComboTracker.log(VoiceTraceEvent(stage), roleId, accountType, accountId, map)
        } catch (t: Throwable) {
            // A failure in the account or game data lookup, or in ComboTracker.log, drops this one
            // record with a warning.
            logWarning("log(stage=$stage)", t)
        }
    }

    fun reportEnterRoomSuccess(roomId: String, microPhoneStatus: Int, enterType: String, sdkType: String) {
        if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector?.invocationDispatch(0, this, arrayOf(roomId, microPhoneStatus, enterType, sdkType))
            return
        }
        try {
            val map = hashMapOf<String, Any?>(
                "room_id" to roomId,
                "microphone_status" to toReportMicroPhoneStatus(microPhoneStatus),
                "enter_type" to enterType,
                "voice_vender" to sdkType
            )
            log(STAGE_ENTER_ROOM_SUCCESS, map)
        } catch (t: Throwable) {
            logWarning("reportEnterRoomSuccess", t)
        }
    }

    fun reportEnterRoomFailure(
        roomId: String,
        microPhoneStatus: Int,
        failCode: Int,
        failReason: String,
        sdkType: String
    ) {
        if (runtimeDirector?.isRedirect(1) == true) {
            runtimeDirector?.invocationDispatch(1, this, arrayOf(roomId, microPhoneStatus, failCode, failReason, sdkType))
            return
        }
        try {
            // fail_code stays an Int in the map, while the other values are strings.
            val map = hashMapOf<String, Any?>(
                "room_id" to roomId,
                "microphone_status" to toReportMicroPhoneStatus(microPhoneStatus),
                "voice_vender" to sdkType,
                "fail_code" to failCode,
                "fail_reason" to failReason
            )

            // Takes its id from buildSessionId, unlike the other three stages, which use the
            // default currentSessionId().
            log(STAGE_ENTER_ROOM_FAILURE, map, VoiceReporterState.buildSessionId())
        } catch (t: Throwable) {
            logWarning("reportEnterRoomFailure", t)
        }
    }

    fun reportHeartbeat(
        roomId: String,
        hasMicrophone: Boolean,
        microPhoneStatus: Int,
        duration: Long,
        sdkType: String
    ) {
        if (runtimeDirector?.isRedirect(2) == true) {
            runtimeDirector?.invocationDispatch(2, this, arrayOf(roomId, hasMicrophone, microPhoneStatus, duration, sdkType))
            return
        }
        try {
            // duration is clamped, so a negative value such as -250 is sent as 0, while positive
            // values pass unchanged.
            val map = hashMapOf<String, Any?>(
                "room_id" to roomId,
                "has_microphone" to toReportHasMicrophone(hasMicrophone),
                "microphone_status" to toReportMicroPhoneStatus(microPhoneStatus),
                "voice_vender" to sdkType,
                "duration" to duration.coerceAtLeast(0L)
            )
            log(STAGE_HEARTBEAT, map)
        } catch (t: Throwable) {
            logWarning("reportHeartbeat", t)
        }
    }

    fun reportExitRoom(roomId: String, microPhoneStatus: Int, duration: Long, sdkType: String) {
        if (runtimeDirector?.isRedirect(3) == true) {
            runtimeDirector?.invocationDispatch(3, this, arrayOf(roomId, microPhoneStatus, duration, sdkType))
            return
        }
        try {
            val map = hashMapOf<String, Any?>(
                "room_id" to roomId,
                "microphone_status" to toReportMicroPhoneStatus(microPhoneStatus),
                "voice_vender" to sdkType,
                "duration" to duration.coerceAtLeast(0L)
            )
            log(STAGE_EXIT_ROOM, map)
        } catch (t: Throwable) {
            logWarning("reportExitRoom", t)
        }
    }

    /**
     * Binds the fixed action id, name and type to one stage, so each report creates a single event
     * object for ComboTracker.log.
     */
    class VoiceTraceEvent(stage: Int) : ComboTraceEvent(
        ACTION_ID,
        ACTION_NAME,
        TYPE,
        stage
    )
}
