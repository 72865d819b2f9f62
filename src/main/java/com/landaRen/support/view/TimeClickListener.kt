package com.landaRen.support.view

import android.os.SystemClock
import android.view.View

/** A click listener that ignores clicks coming sooner than the interval after the last one. */
abstract class TimeClickListener @JvmOverloads constructor(private val interval: Long = 500L) : View.OnClickListener {
    private var last = 0L

    abstract fun onSingleClick(v: View?)

    override fun onClick(v: View?) {
        val now = SystemClock.elapsedRealtime()
        if (last == 0L || now - last >= interval) {
            last = now
            onSingleClick(v)
        }
    }
}
