/*
 * Sends log lines to Android's Logcat through android.util.Log, but only while the enabled switch
 * is on. Every method checks that switch first, and each pair of methods differs only in whether
 * it takes an optional Throwable.
 */
package aerial.log

import android.util.Log

class LogcatLogger : Logger {

    /**
     * Starts false, so every call is dropped until setEnabled(true) is called on this instance.
     */
    private var enabled = false

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun debug(tag: String, msg: String, tr: Throwable?) {
        if (enabled) Log.d(tag, msg, tr)
    }

    override fun d(tag: String, msg: String) {
        if (enabled) Log.d(tag, msg)
    }

    override fun info(tag: String, msg: String, tr: Throwable?) {
        if (enabled) Log.i(tag, msg, tr)
    }

    override fun i(tag: String, msg: String) {
        if (enabled) Log.i(tag, msg)
    }

    override fun warn(tag: String, msg: String, tr: Throwable?) {
        if (enabled) Log.w(tag, msg, tr)
    }

    override fun w(tag: String, msg: String) {
        if (enabled) Log.w(tag, msg)
    }

    override fun error(tag: String, msg: String, tr: Throwable?) {
        if (enabled) Log.e(tag, msg, tr)
    }

    override fun e(tag: String, msg: String) {
        if (enabled) Log.e(tag, msg)
    }

    override fun verbose(tag: String, msg: String, tr: Throwable?) {
        if (enabled) Log.v(tag, msg, tr)
    }

    override fun v(tag: String, msg: String) {
        if (enabled) Log.v(tag, msg)
    }

}
