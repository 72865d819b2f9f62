package com.landaRen.support.view

import android.os.SystemClock
import android.view.KeyEvent
import android.widget.TextView

/** An editor action listener that ignores actions coming sooner than the interval after the last one. */
abstract class TimeEditorActionListener @JvmOverloads constructor(private val interval: Long = 500L) :
    TextView.OnEditorActionListener {
    private var last = 0L

    abstract fun onSingleEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (last != 0L && now - last < interval) return true
        last = now
        return onSingleEditorAction(v, actionId, event)
    }
}
