package weltelor.exception

/**
 * A failed watermark request, carrying WelteLorRemote's code and message.
 */
class WelteLorException(private val code: Int, private val msg: String) : Exception(msg) {
    fun code(): Int = code

    fun message(): String = msg
}
