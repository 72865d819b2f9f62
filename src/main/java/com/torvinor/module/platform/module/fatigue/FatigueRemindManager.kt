package com.torvinor.module.platform.module.fatigue

import android.content.Context
import android.os.SystemClock
import com.torvinor.framework.utils.ComboLog

/**
 * Keeps the play time of the session the game entered, for the fatigue reminder: it runs from
 * start, stops counting while the app is in the background and goes on at resume.
 */
object FatigueRemindManager {

    private var started = false
    private var resumedAt = 0L
    private var playedMillis = 0L

    fun start(context: Context?) {
        started = true
        playedMillis = 0L
        resumedAt = SystemClock.elapsedRealtime()
        ComboLog.d("fatigue remind start")
    }

    fun pause() {
        if (!started || resumedAt == 0L) return
        playedMillis += SystemClock.elapsedRealtime() - resumedAt
        resumedAt = 0L
    }

    /** Counts again after pause; before start (no game entered) it does nothing. */
    fun resume(context: Context?) {
        if (!started || resumedAt != 0L) return
        resumedAt = SystemClock.elapsedRealtime()
    }

    /** Ends the session's count (logout, role cleared); resume does nothing until the next start. */
    fun stop() {
        started = false
        resumedAt = 0L
        playedMillis = 0L
    }
}
