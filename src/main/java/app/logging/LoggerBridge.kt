/*
 * Adapts xCrash's ILogger to the app's Logger so messages from the crash library reach the app
 * log. Each method forwards its arguments unchanged, with no filtering or formatting.
 */
package app.logging

import aerial.log.Logger
import xcrash.ILogger

class LoggerBridge(val logger: Logger) : ILogger {

    override fun i(tag: String, msg: String) {
        logger.i(tag, msg)
    }

    override fun d(tag: String, msg: String) {
        logger.d(tag, msg)
    }

    override fun v(tag: String, msg: String) {
        logger.v(tag, msg)
    }

    override fun w(tag: String, msg: String) {
        logger.w(tag, msg)
    }

    override fun e(tag: String, msg: String) {
        logger.e(tag, msg)
    }

    /**
     * The throwable overloads of v, i and w map onto verbose, info and warn.
     */
    override fun v(tag: String, msg: String, tr: Throwable) {
        logger.verbose(tag, msg, tr)
    }

    override fun i(tag: String, msg: String, tr: Throwable) {
        logger.info(tag, msg, tr)
    }

    override fun w(tag: String, msg: String, tr: Throwable) {
        logger.warn(tag, msg, tr)
    }

    /**
     * The d and e Throwable overloads likewise go to debug and error, not to the short d and e.
     */
    override fun d(tag: String, msg: String, tr: Throwable) {
        logger.debug(tag, msg, tr)
    }

    override fun e(tag: String, msg: String, tr: Throwable) {
        logger.error(tag, msg, tr)
    }

}
