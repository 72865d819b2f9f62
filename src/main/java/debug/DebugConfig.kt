package debug

/**
 * Values the debug panel sets for a test session; they are empty (or 0) until the panel sets
 * them, and the session holder then keeps its configured values.
 */
object DebugConfig {

    /** Game keep-alive duration in minutes, as typed into the panel. */
    var keepAliveDuration: String = ""

    /** Keep-alive interval in minutes, as typed into the panel. */
    var keepAliveTime: String = ""

    /** Delay in milliseconds before the clipboard reply goes to the game. */
    var clipboardDelay: Long = 0L
}
