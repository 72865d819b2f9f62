/*
 * Wraps android.util.Log, prefixing each tag with a global tag.
 */
package app.view

import android.util.Log

class Logger private constructor(private val tag: String) {
    companion object LoggerFactory {
        private var globalTag = "FloatingX"

        /**
         * createLogger("Menu") gives tag "FloatingX-Menu".
         */
        fun createLogger(tag: String) = Logger("$globalTag-$tag")
    }

    fun debug(msg: String) {
        Log.d(tag, msg)
    }

    fun verbose(msg: String) {
        Log.v(tag, msg)
    }

    fun error(msg: String) {
        Log.e(tag, msg)
    }
}
