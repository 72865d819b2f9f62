/*
 * Holds process-wide voice reporting state: a session id, the joining and joined room ids, a
 * session start time and a microphone flag. A room set with updateJoiningRoomId is later promoted
 * by transferJoining2JoinedRoomId, and resetReportState returns every field to its initial value.
 */
package com.torvinor.module.voice.utils.eventreport

import com.torvinor.framework.utils.ComboLog
import com.landaren.combo.MHYCombo
import com.landaren.combo.info.SDKInfo

object VoiceReporterState {

    const val ENTER_TYPE_ENTER_ROOM = "join"
    const val ENTER_TYPE_SWITCH_ROOM = "switch"
    const val ENTER_TYPE_RECONNECT = "reconnect"

    const val MICROPHONE_STATUS_OPEN = "on"
    const val MICROPHONE_STATUS_CLOSED = "off"

    const val HAS_MICROPHONE_OPEN = "on"
    const val HAS_MICROPHONE_CLOSED = "off"

    private var sessionId: String? = null
    private var joinedRoomId: String? = null
    private var joiningRoomId: String? = null
    private var sessionStartTime: Long = 0L
    private var hasMicrophoneOpen: Boolean = false

    /**
     * Joins game biz, account id (empty without an account module) and current millis with
     * underscores, e.g. "biz_42_1000".
     */
    fun buildSessionId(): String {
        val userId = MHYCombo.accountModule()?.accountId ?: ""
        return SDKInfo.gameBiz() + "_" + userId + "_" + System.currentTimeMillis()
    }

    fun currentHasMicrophoneStatus(): Boolean {
        return hasMicrophoneOpen
    }

    fun currentJoinedRoomId(): String? {
        return joinedRoomId
    }

    fun currentJoiningRoomId(): String? {
        return joiningRoomId
    }

    /**
     * With no stored id, each call builds a fresh one without saving it, so two calls can differ.
     */
    fun currentSessionId(): String {
        return sessionId ?: buildSessionId()
    }

    fun resetReportState() {
        sessionId = null
        joinedRoomId = null
        joiningRoomId = null
        sessionStartTime = 0L
        hasMicrophoneOpen = false
    }

    /**
     * A start of zero or less gives 0, and a now before the start is clamped, e.g. start 1000, now
     * 900 gives 0.
     */
    fun sessionDuration(now: Long = System.currentTimeMillis()): Long {
        return runCatching {
            if (sessionStartTime <= 0L) {
                0L
            } else {
                (now - sessionStartTime).coerceAtLeast(0L)
            }
        }.onFailure { throwable ->
            ComboLog.w("onSessionDuration failed", throwable)
        }.getOrDefault(0L)
    }

    fun setHasMicrophoneStatus(isOpen: Boolean) {
        hasMicrophoneOpen = isOpen
    }

    fun setSessionId() {
        sessionId = buildSessionId()
    }

    fun setSessionStartTime(timestamp: Long = System.currentTimeMillis()) {
        sessionStartTime = timestamp
    }

    /**
     * Copies the joining id only when non-null and leaves it in place; a null keeps the previous
     * joined id.
     */
    fun transferJoining2JoinedRoomId(): String? {
        joiningRoomId?.let { roomId ->
            joinedRoomId = roomId
        }
        return joinedRoomId
    }

    fun updateJoiningRoomId(roomId: String?) {
        joiningRoomId = roomId
    }
}
