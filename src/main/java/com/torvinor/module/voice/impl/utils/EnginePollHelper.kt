/*
 * Calls ITMGContext's Poll about every 33 ms through one VoiceCountDownTimer. The timer's duration
 * is Long.MAX_VALUE, so it keeps ticking until it is cancelled. The create, destroy, pause and
 * resume methods call start, cancel, pauseOnTick and resumeOnTick on that shared timer. Each of
 * them logs and swallows any Throwable. Pausing only mutes the tick callback, and the timer itself
 * keeps running.
 */
package com.torvinor.module.voice.impl.utils

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.voice.utils.CountDownTimerBuilder
import com.gme.TMG.ITMGContext

/* 定时调用 ITMGContext 的 Poll */
object EnginePollHelper {
    const val TAG = "EnginePollHelper"

    /**
     * The timer is built on first access, so whichever of the four methods runs first creates it.
     */
    private val pollTimer by lazy {
        CountDownTimerBuilder.newBuilder()
            .addCountDownInterval(33L)
            .addMillisInFuture(Long.MAX_VALUE)
            .addOnTick {
                try {
                    // When GetInstance returns null, the safe call skips the Poll for that tick.
                    ITMGContext.GetInstance(null)?.Poll()
                } catch (throwable: Throwable) {
                    ComboLog.w("$TAG Poll failure", throwable)
                }
            }
            .build()
    }

    fun createEnginePollHelper() {
        try {
            pollTimer.start()
        } catch (throwable: Throwable) {
            ComboLog.w("$TAG createEnginePollHelper failure", throwable)
        }
    }

    fun destroyEnginePollHelper() {
        try {
            // Cancel leaves pauseOnTick as it was, so a timer paused before destroy stays silent
            // after create until resume is called.
            pollTimer.cancel()
        } catch (throwable: Throwable) {
            ComboLog.w("$TAG destroyEnginePollHelper failure", throwable)
        }
    }

    fun pauseEnginePollHelper() {
        try {
            pollTimer.pauseOnTick()
        } catch (throwable: Throwable) {
            ComboLog.w("$TAG pauseEnginePollHelper failure", throwable)
        }
    }

    fun resumeEnginePollHelper() {
        try {
            pollTimer.resumeOnTick()
        } catch (throwable: Throwable) {
            ComboLog.w("$TAG resumeEnginePollHelper failure", throwable)
        }
    }
}
