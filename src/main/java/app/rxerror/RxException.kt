/*
 * Throwable error value pairing an integer code with a message; equality compares both.
 */
package app.rxerror

data class RxException(val code: Int, val rxMessage: String) : Throwable()
