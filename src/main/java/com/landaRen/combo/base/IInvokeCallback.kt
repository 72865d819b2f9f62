package com.landaren.combo.base

/**
 * Carries the result of one combo call back to whoever made it: the game side through
 * DefaultInvokeCallback, or a module's own wrapper.
 */
interface IInvokeCallback {
    fun callback(code: Int, returnMessage: String, errmsg: String)

    fun callback(code: Int, returnMessage: String, data: Any?)

    fun callback(code: Int, returnMessage: String, vararg data: Pair<String, Any?>)

    fun callbackSuccess(message: String, data: Any?)

    fun callbackSuccess(message: String, vararg data: Pair<String, Any?>)

    fun callbackErrMsg(code: Int, returnMessage: String, errMsg: String, vararg data: Pair<String, Any?>)

    /** Hands on a result that is already the whole JSON text. */
    fun callbackPlainText(plainText: String?) {}

    fun invokeName(): String
}
