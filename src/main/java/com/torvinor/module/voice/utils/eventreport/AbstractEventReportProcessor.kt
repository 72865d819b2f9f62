/*
 * Turns SDK-specific voice events into room-session reports. A subclass maps each event to a
 * ReportType, an error code and an SDK type. notify then dispatches on that type to the enter,
 * failure and exit reporters. These read room and session state from VoiceReporterState and mic
 * status from the context's voice setting plugin, and pass the values to EventReporter. A
 * successful enter starts a new session and a repeating ten-minute heartbeat timer, and an exit,
 * onSessionEnd or cancelHeartbeat cancels it. Every method first asks runtimeDirector whether its
 * index is redirected; if so, it hands its arguments to invocationDispatch and returns without
 * running its own body.
 */
package com.torvinor.module.voice.utils.eventreport

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.voice.api.IVoiceSDKContext
import com.torvinor.module.voice.api.VoiceSDKType
import com.torvinor.module.voice.utils.CountDownTimerBuilder
import com.torvinor.module.voice.utils.VoiceCountDownTimer
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * 利用 每个SDK实现的接口 + 通用上报的方法 完成上报一体化
 */
abstract class AbstractEventReportProcessor<T>(context: IVoiceSDKContext) : IEventReportInterface {
    companion object {
        const val HEARTBEAT_INTERVAL_MS: Long = 1000L * 60 * 10 // 10分钟 ms

        /**
         * Shared by all instances of every subclass; while it is null, or isRedirect returns false
         * for an index, each method runs its own body.
         */
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    /**
     * Read through this getter, so a redirect of index 0 replaces the context that every report
     * uses for the mic status.
     */
    val context: IVoiceSDKContext = context
        get() {
            if (runtimeDirector?.isRedirect(0) == true) {
                return runtimeDirector?.invocationDispatch(0, this, arrayOf()) as IVoiceSDKContext
            }
            return field
        }

    /**
     * 心跳定时器
     */
    @Volatile
    var heartbeatTimer: VoiceCountDownTimer? = null

    /**
     * 获取上报的事件类型
     */
    abstract fun getReportType(event: T): ReportType

    /**
     * 获取上报事件的错误码
     */
    abstract fun getErrorCode(event: T): Int

    /**
     * 获取上报事件的错误信息
     */
    abstract fun getErrorInfo(event: T): String

    /**
     * 获取上报的SDK类型
     */
    abstract fun getSDKType(): VoiceSDKType

    /**
     * Exceptions thrown by the subclass's getReportType or by any branch are caught and handed to
     * onReportError, so they do not leave notify; report types not listed fall to the else branch
     * and send nothing.
     */
    fun notify(event: T) {
        if (runtimeDirector?.isRedirect(3) == true) {
            runtimeDirector?.invocationDispatch(3, this, arrayOf<Any?>(event))
            return
        }
        try {
            when (getReportType(event)) {
                ReportType.ENTER_ROOM_SUCCESS -> {
                    reportEnterRoomSuccess("join")
                }

                ReportType.ENTER_ROOM_FAILURE -> {
                    reportEnterRoomFailure(event)
                }

                ReportType.EXIT_ROOM -> {
                    reportExitRoom()
                }

                ReportType.SWITCH_ROOM_SUCCESS -> {
                    // Order matters: the exit step reads the joined room and session duration and
                    // cancels the heartbeat, and only then does the enter step move the joining
                    // room to joined and start a fresh session, so the exit record carries the old
                    // room and old duration.
                    reportExitRoom() // 先完成离开房间，再上报切换房间
                    reportEnterRoomSuccess("switch")
                }

                // A failed switch is reported like a failed join, with no exit record, and nothing
                // on this path cancels the heartbeat of the current session.
                ReportType.SWITCH_ROOM_FAILURE -> {
                    reportEnterRoomFailure(event)
                }

                ReportType.RECONNECT_SUCCESS -> {
                    reportEnterRoomSuccess("reconnect")
                }

                else -> {
                    // do nothing
                }
            }
        } catch (t: Throwable) {
            onReportError(event, t)
        }
    }

    /**
     *  语音上报错误时的处理
     */
    open fun onReportError(event: T, t: Throwable) {
        if (runtimeDirector?.isRedirect(11) == true) {
            runtimeDirector?.invocationDispatch(
                11,
                this,
                arrayOf(event, t)
            )
            return
        }
        // do nothing
    }

    /**
     * Stops heartbeats without sending an exit record and without touching VoiceReporterState,
     * unlike reportExitRoom.
     */
    open fun onSessionEnd() {
        if (runtimeDirector?.isRedirect(10) == true) {
            runtimeDirector?.invocationDispatch(10, this, arrayOf())
            return
        }
        heartbeatTimer?.safeCancelAndReset()
    }

    /**
     * 上报 语音功能 进房间 失败
     */
    open fun reportEnterRoomFailure(event: T) {
        if (runtimeDirector?.isRedirect(6) == true) {
            runtimeDirector?.invocationDispatch(6, this, arrayOf<Any?>(event))
            return
        }
        try {
            // Reports the room still being joined; when none is recorded, the room id becomes an
            // empty string rather than an error.
            val roomId = VoiceReporterState.currentJoiningRoomId() ?: ""
            val microPhoneStatus = context.getVoiceSettingPlugin().getMicStatus()
            // The subclass error code goes out as the fail_reason text, while fail_code is the
            // fixed -1 passed below.
            val failureCode = getErrorCode(event).toString()
            EventReporter.reportEnterRoomFailure(
                roomId,
                microPhoneStatus,
                -1,
                failureCode,
                getSDKType().sdkName
            )
        } catch (e: Throwable) {
            ComboLog.w("reportEnterRoomFailure failure", e)
        }
    }

    /**
     * 上报 语音功能 进房间成功
     */
    open fun reportEnterRoomSuccess(enterType: String) {
        if (runtimeDirector?.isRedirect(5) == true) {
            runtimeDirector?.invocationDispatch(5, this, arrayOf(enterType))
            return
        }
        try {
            // Moves the joining room id to joined, so later heartbeat and exit reports read it
            // through currentJoinedRoomId; a null becomes an empty string.
            val roomId = VoiceReporterState.transferJoining2JoinedRoomId() ?: ""
            val microPhoneStatus = context.getVoiceSettingPlugin().getMicStatus()

            // Session id and start time must be set before reporting: EventReporter stamps the
            // record with currentSessionId() at call time, and heartbeat and exit durations come
            // from sessionDuration against this start.
            VoiceReporterState.setSessionId()
            VoiceReporterState.setSessionStartTime(System.currentTimeMillis())
            // Reuses the single cached timer, so a reconnect or switch restarts it instead of
            // adding a second timer.
            startHeartbeatTimer()
            EventReporter.reportEnterRoomSuccess(
                roomId,
                microPhoneStatus,
                enterType,
                getSDKType().sdkName
            )
        } catch (e: Throwable) {
            ComboLog.w("reportEnterRoomSuccess failure", e)
        }
    }

    /**
     * 上报 语音功能 退出房间
     */
    open fun reportExitRoom() {
        if (runtimeDirector?.isRedirect(7) == true) {
            runtimeDirector?.invocationDispatch(7, this, arrayOf())
            return
        }
        try {
            // Duration comes from sessionDuration at the current time; EventReporter later clamps
            // a negative value to zero.
            val roomId = VoiceReporterState.currentJoinedRoomId() ?: ""
            val microPhoneStatus = context.getVoiceSettingPlugin().getMicStatus()
            val duration = VoiceReporterState.sessionDuration(System.currentTimeMillis())

            // The heartbeat is cancelled only after the duration has been read, and before the
            // exit record is sent.
            cancelHeartbeat()
            EventReporter.reportExitRoom(
                roomId,
                microPhoneStatus,
                duration,
                getSDKType().sdkName
            )
        } catch (e: Throwable) {
            ComboLog.w("reportExitRoom failure", e)
        }
    }

    /**
     * 上报 语音功能 心跳
     */
    open fun reportHeartbeat() {
        // Unlike the other reporters, this method has no catch of its own; when the timer calls
        // it, the tick callback catches and logs its exceptions.
        if (runtimeDirector?.isRedirect(8) == true) {
            runtimeDirector?.invocationDispatch(8, this, arrayOf())
            return
        }
        val roomId = VoiceReporterState.currentJoinedRoomId() ?: ""
        val duration = VoiceReporterState.sessionDuration(System.currentTimeMillis())
        val microPhoneStatus = context.getVoiceSettingPlugin().getMicStatus()
        val hasMicrophoneStatus = VoiceReporterState.currentHasMicrophoneStatus()
        // hasMicrophoneStatus was read above, so with the mic off on one tick and on at the next,
        // the second tick sends has_microphone off and microphone_status on, then stores on for
        // the third tick.
        VoiceReporterState.setHasMicrophoneStatus(microPhoneStatus == 1) // 每次心跳，先用上次的，覆盖本次的
        EventReporter.reportHeartbeat(
            roomId,
            hasMicrophoneStatus,
            microPhoneStatus,
            duration,
            getSDKType().sdkName
        )
    }

    /**
     * Creates the timer lazily on first use and caches it in heartbeatTimer; later calls return
     * that same instance.
     */
    private fun getOrCreateHeartbeatTimer(): VoiceCountDownTimer {
        if (runtimeDirector?.isRedirect(2) == true) {
            return runtimeDirector?.invocationDispatch(2, this, arrayOf()) as VoiceCountDownTimer
        }
        var timer = heartbeatTimer
        if (timer == null) {
            timer = newHeartbeatTimer()
            heartbeatTimer = timer
        }
        return timer
    }

    private fun newHeartbeatTimer(): VoiceCountDownTimer {
        if (runtimeDirector?.isRedirect(1) == true) {
            return runtimeDirector?.invocationDispatch(1, this, arrayOf()) as VoiceCountDownTimer
        }
        // Ticks every 600000 ms for Long.MAX_VALUE milliseconds, so ticks continue until the timer
        // is cancelled; each tick calls reportHeartbeat, and its errors are only logged so that
        // they do not leave the callback.
        return CountDownTimerBuilder.newBuilder()
            .addCountDownInterval(HEARTBEAT_INTERVAL_MS)
            .addMillisInFuture(Long.MAX_VALUE)
            .skipFirstTick()
            .addOnTick {
                try {
                    reportHeartbeat()
                } catch (e: Throwable) {
                    ComboLog.w("heartbeatTimer, reportHeartbeat failure", e)
                }
            }.build()
    }

    open fun startHeartbeatTimer() {
        if (runtimeDirector?.isRedirect(9) == true) {
            runtimeDirector?.invocationDispatch(9, this, arrayOf())
            return
        }
        getOrCreateHeartbeatTimer().safeRestart()
    }

    /**
     * Implements IEventReportInterface with the same cancel-and-reset as onSessionEnd; the timer
     * stays in heartbeatTimer for the next enter to restart.
     */
    override fun cancelHeartbeat() {
        if (runtimeDirector?.isRedirect(4) == true) {
            runtimeDirector?.invocationDispatch(4, this, arrayOf())
            return
        }
        heartbeatTimer?.safeCancelAndReset()
    }
}
