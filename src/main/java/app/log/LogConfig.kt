package app.log

import app.util.JsonParser2
import log.printer.LogPrinter
import trace.format.StackTraceElementFormatter
import trace.format.StackTraceFormatter

/**
 * What Logger.printLog asks before it prints: whether logging is on, how many stack frames to
 * add, an optional JSON parser for the contents, and printers that replace the holder's shared
 * ones. Subclasses override what they change; the defaults print plain text to the shared
 * printers.
 */
open class LogConfig {

    open fun enable(): Boolean = true

    /** Frames of the calling stack printed above each message; 0 prints none. */
    open fun stackTraceDepth(): Int = 0

    open fun injectJsonParser(): JsonParser2? = null

    /** Null means LoggerConfigHolder's printers. */
    open fun printers(): Array<LogPrinter>? = null

    companion object {
        private val stackTraceFormatter = StackTraceElementFormatter()

        @JvmStatic
        fun getStackTraceFormatter(): StackTraceFormatter<Array<StackTraceElement>> = stackTraceFormatter
    }
}
