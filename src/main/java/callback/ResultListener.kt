/*
 * Callback contract reporting either nullable result data or an error code with an optional
 * message.
 */
package callback

interface ResultListener {
    fun onResult(data: String?)
    fun error(code: Int, message: String?)
}
