/*
 * onTick checks the pause flag first, then the skip-first rule, and only then passes the remaining
 * milliseconds to the callback, while onFinish forwards to onFinished. resetInternalState clears
 * both flags after cancel, so a reused timer skips its first tick again and does not start out
 * paused.
 */
package com.torvinor.module.voice.utils

import android.os.CountDownTimer
import com.torvinor.framework.utils.ComboLog

/**
 * 继承 [android.os.CountDownTimer]，支持暂停 onTick 回调以及跳过首次 tick。
 */
class VoiceCountDownTimer constructor(millisInFuture: Long = Long.MAX_VALUE,
        countDownInterval: Long,
        val skipFirstTick: Boolean = false,
        val onTick: ((Long) -> Unit)?,
        val onFinished: (() -> Unit)?) : CountDownTimer(millisInFuture, countDownInterval) {
    var pauseOnTick = false
    var firstTick = true

    override fun onFinish() = this.onFinished?.let { it() } ?: Unit

    override fun onTick(millisUntilFinished: Long) {
        // A paused tick returns before firstTick changes, so with skipping on, the first tick
        // after resume is the one dropped.
        if (pauseOnTick) return

        if (skipFirstTick && firstTick) {
            firstTick = false
            return
        }

        firstTick = false
        this.onTick?.let { it(millisUntilFinished) } ?: Unit
    }

    fun resetInternalState() {
        pauseOnTick = false
        firstTick = true
    }

    fun safeCancelAndReset() {
        try {
            super.cancel()
            resetInternalState()
        } catch (throwable: Throwable) {
            ComboLog.w("VoiceCountDownTimer cancelAndReset failure", throwable)
        }
    }

    fun safeRestart(): VoiceCountDownTimer {
        try {
            super.cancel()
            resetInternalState()
            super.start()
        } catch (throwable: Throwable) {
            ComboLog.w("VoiceCountDownTimer restart failure", throwable)
        }

        return this
    }

    fun pauseOnTick() {
        pauseOnTick = true
    }

    fun resumeOnTick() {
        pauseOnTick = false
    }
}
