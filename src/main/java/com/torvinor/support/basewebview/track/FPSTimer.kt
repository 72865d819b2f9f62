/*
 * Measures a web view's frame rate with Choreographer. startTimer resets the counters, records the
 * url and posts frameCallback. The callback re-posts itself on every frame and counts frames in
 * one-second windows until closeTimer removes it. closeTimer then sends one webview_fps line to
 * WebViewTracker.
 */
package com.torvinor.support.basewebview.track

import android.view.Choreographer
import android.webkit.WebView

/**
 * Counts the frames drawn while a web view is on screen, from startTimer to closeTimer (both on
 * the main thread), and reports the mean and the lowest frames per second of that span through
 * WebViewTracker.
 */
class FPSTimer(private val webView: WebView, private val webViewId: String, private val trackType: Int) {

    private var running = false
    private var secondStart = 0L
    private var framesThisSecond = 0
    private var totalFrames = 0
    private var firstFrameTime = 0L
    private var lastFrameTime = 0L
    private var minFps = Int.MAX_VALUE
    private var url: String? = null

    private val frameCallback = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            if (!running) return
            // The first frame after a start anchors both the measured span and the first
            // one-second window.
            if (firstFrameTime == 0L) {
                firstFrameTime = frameTimeNanos
                secondStart = frameTimeNanos
            }
            lastFrameTime = frameTimeNanos
            totalFrames++
            framesThisSecond++
            if (frameTimeNanos - secondStart >= NANOS_PER_SECOND) {
                // A window closes on the first frame at or past one second after it began; its
                // count includes that frame and can lower minFps.
                minFps = minOf(minFps, framesThisSecond)
                framesThisSecond = 0
                secondStart = frameTimeNanos
            }
            // A Choreographer frame callback fires only once, so it re-posts itself to see the
            // next frame.
            Choreographer.getInstance().postFrameCallback(this)
        }
    }

    fun startTimer() {
        if (running) return
        running = true
        firstFrameTime = 0L
        totalFrames = 0
        framesThisSecond = 0
        minFps = Int.MAX_VALUE
        url = webView.url
        Choreographer.getInstance().postFrameCallback(frameCallback)
    }

    fun closeTimer() {
        if (!running) return
        running = false
        Choreographer.getInstance().removeFrameCallback(frameCallback)
        val span = lastFrameTime - firstFrameTime
        // Fewer than two frames leave no interval to divide by, so nothing is reported.
        if (totalFrames < 2 || span <= 0) return
        // Frames minus one counts the intervals: 61 frames over a 1,000,000,000 ns span give 60
        // fps.
        val meanFps = (totalFrames - 1) * NANOS_PER_SECOND.toDouble() / span
        WebViewTracker.report(
            "webview_fps", webViewId, trackType,
            mapOf(
                "url" to url,
                "fps_mean" to meanFps.toInt(),
                "fps_min" to if (minFps == Int.MAX_VALUE) meanFps.toInt() else minFps,
                "duration_ms" to span / 1_000_000
            )
        )
    }

    private companion object {
        const val NANOS_PER_SECOND = 1_000_000_000L
    }
}
