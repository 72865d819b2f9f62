/*
 * Drops rapid repeat clicks: a click within 600 ms of the previous one is ignored.
 */
package com.landaren.sdk.payplatform.cashier.view

import android.os.SystemClock
import android.view.View

abstract class OnSingleClickListener : View.OnClickListener {
    private val MIN_CLICK_INTERVAL: Long = 600
    private var mLastClickTime: Long = 0

    override fun onClick(v: View) {
        val currentTime = SystemClock.uptimeMillis()//does not include sleep
        val elapsedTime = currentTime - mLastClickTime
        // This is updated before the check, so even a dropped click restarts the window. With taps
        // every 500 ms, all taps after the first are dropped.
        mLastClickTime = currentTime

        if (elapsedTime <= MIN_CLICK_INTERVAL) {
            return
        }

        onSingleClick(v)
    }

    abstract fun onSingleClick(v: View)
}
