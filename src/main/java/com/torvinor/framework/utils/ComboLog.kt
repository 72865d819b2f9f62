/*
 * Sends every SDK message to logcat through android.util.Log under one tag, "Combo" until init
 * sets another. The variants that take a Throwable add its stack trace to the entry.
 */
package com.torvinor.framework.utils

import android.content.Context
import android.util.Log

/** The SDK's log, written to logcat under one tag. */
object ComboLog {
    private var tag = "Combo"

    @JvmStatic
    fun init(context: Context, tag: String) {
        this.tag = tag
    }

    @JvmStatic
    fun v(msg: String) {
        Log.v(tag, msg)
    }

    @JvmStatic
    @JvmOverloads
    fun d(msg: String, t: Throwable? = null) {
        // With t null, only the message is written.
        Log.d(tag, msg, t)
    }

    @JvmStatic
    fun i(msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    @JvmOverloads
    fun w(msg: String, t: Throwable? = null) {
        Log.w(tag, msg, t)
    }

    @JvmStatic
    fun w(t: Throwable) {
        Log.w(tag, t)
    }

    @JvmStatic
    @JvmOverloads
    fun e(msg: String, t: Throwable? = null) {
        Log.e(tag, msg, t)
    }
}
