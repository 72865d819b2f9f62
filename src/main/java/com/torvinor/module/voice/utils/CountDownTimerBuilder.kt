/*
 * Collects VoiceCountDownTimer settings through chained add methods that each return the same
 * builder. Unset fields default to a Long.MAX_VALUE duration, a 1000 ms interval, no callbacks and
 * no skipped first tick.
 */
package com.torvinor.module.voice.utils

class CountDownTimerBuilder {
    var millisInFuture: Long = Long.MAX_VALUE
    var countDownInterval: Long = 1000
    var onTick: ((Long) -> Unit)? = null
    var onFinished: (() -> Unit)? = null
    var skipFirstTick: Boolean = false

    fun addOnTick(onTick: (Long) -> Unit) = this.apply {
        this.onTick = onTick
    }

    fun addOnFinished(onFinished: () -> Unit) = this.apply {
        this.onFinished = onFinished
    }

    fun skipFirstTick() = this.apply {
        this.skipFirstTick = true
    }

    fun addCountDownInterval(countDownInterval: Long) = this.apply {
        this.countDownInterval = countDownInterval
    }

    fun addMillisInFuture(millisInFuture: Long) = this.apply {
        this.millisInFuture = millisInFuture
    }

    /**
     * Each call makes a new, unstarted timer, and repeated builds share the same callback
     * instances.
     */
    fun build(): VoiceCountDownTimer =
        VoiceCountDownTimer(millisInFuture, countDownInterval, skipFirstTick, onTick, onFinished)

    companion object {
        fun newBuilder(): CountDownTimerBuilder = CountDownTimerBuilder()
    }
}
