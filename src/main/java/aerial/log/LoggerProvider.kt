/*
 * Holds the single shared LogcatLogger, which stays silent until setEnabled(true) is called.
 */
package aerial.log

object LoggerProvider {
    val logger = LogcatLogger()
}
