/*
 * Reports a request's result: a success message, or an error with an optional exception.
 */
package app.network

interface Callback2 {
    fun onSuccess(msg: String)
    fun onFailure(errMsg: String, e: Exception?)
}
