/*
 * Every call logs under the tag last passed to init, or "sdk" before init is called. A null
 * message is logged as "". w(Throwable) takes its message from the throwable, and log is the same
 * as d.
 */
package com.landaRen.support.utils

import android.util.Log

/** Logging with one tag, set by init. */
object LogUtils {
    private var tag = "sdk"

    @JvmStatic
    fun init(tag: String) {
        this.tag = tag
    }

    @JvmStatic
    @JvmOverloads
    fun d(msg: String?, tr: Throwable? = null) {
        Log.d(tag, msg ?: "", tr)
    }

    @JvmStatic
    @JvmOverloads
    fun i(msg: String?, tr: Throwable? = null) {
        Log.i(tag, msg ?: "", tr)
    }

    @JvmStatic
    @JvmOverloads
    fun w(msg: String?, tr: Throwable? = null) {
        Log.w(tag, msg ?: "", tr)
    }

    @JvmStatic
    fun w(tr: Throwable?) = w(tr?.message, tr)

    @JvmStatic
    @JvmOverloads
    fun e(msg: String?, tr: Throwable? = null) {
        Log.e(tag, msg ?: "", tr)
    }

    @JvmStatic
    fun log(msg: String?) = d(msg)
}
