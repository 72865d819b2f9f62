/*
 * Declares the logging contract at five levels, each in two forms: a long name whose Throwable
 * defaults to null, and a one-letter form without one.
 */
package aerial.log

interface Logger {
    fun debug(tag: String, msg: String, tr: Throwable? = null)
    fun d(tag: String, msg: String)
    fun info(tag: String, msg: String, tr: Throwable? = null)
    fun i(tag: String, msg: String)
    fun warn(tag: String, msg: String, tr: Throwable? = null)
    fun w(tag: String, msg: String)
    fun error(tag: String, msg: String, tr: Throwable? = null)
    fun e(tag: String, msg: String)
    fun verbose(tag: String, msg: String, tr: Throwable? = null)
    fun v(tag: String, msg: String)
}
