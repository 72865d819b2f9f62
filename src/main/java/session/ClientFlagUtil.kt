package session

/**
 * The client flag of the running session ("0" when no session runs); the session holder resets
 * it when the game exits.
 */
object ClientFlagUtil {

    private var flag = "0"

    fun setFlag(value: String) {
        flag = value
    }

    fun getFlag(): String = flag
}
