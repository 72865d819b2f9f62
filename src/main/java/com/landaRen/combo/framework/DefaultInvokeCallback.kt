/*
 * Each callback overload wraps its arguments, with the fixed callback id and invoke name, in an
 * InvokeResult and passes it to deliver. The success helpers reuse callback with code 0, and
 * callbackPlainText reads the code, message and data from a JSON string.
 */
package com.landaren.combo.framework

import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.base.InvokeResult
import org.json.JSONObject

/**
 * Answers the game-side command with id callbackId. The result goes to the registered callback
 * interceptors, or, when there are none, straight to the game through InvokeResult.process.
 */
class DefaultInvokeCallback @JvmOverloads constructor(
    private val callbackId: Int,
    private val invokeName: String,
    private val moduleName: String = ""
) : IInvokeCallback {

    override fun callback(code: Int, returnMessage: String, errmsg: String) {
        deliver(InvokeResult(callbackId, invokeName, code, returnMessage, null, errmsg))
    }

    override fun callback(code: Int, returnMessage: String, data: Any?) {
        deliver(InvokeResult(callbackId, invokeName, code, returnMessage, data))
    }

    override fun callback(code: Int, returnMessage: String, vararg data: Pair<String, Any?>) {
        // Pairs become a map; for a repeated key the last value wins.
        deliver(InvokeResult(callbackId, invokeName, code, returnMessage, mapOf(*data)))
    }

    override fun callbackSuccess(message: String, data: Any?) {
        callback(0, message, data)
    }

    override fun callbackSuccess(message: String, vararg data: Pair<String, Any?>) {
        callback(0, message, *data)
    }

    override fun callbackErrMsg(code: Int, returnMessage: String, errMsg: String, vararg data: Pair<String, Any?>) {
        deliver(InvokeResult(callbackId, invokeName, code, returnMessage, mapOf(*data), errMsg))
    }

    /**
     * Null or unparsable text falls back to an empty object, which optInt and optString read as
     * code 0 and message ""; e.g. {"ret":-1,"msg":"x"} gives code -1, message x and null data.
     */
    override fun callbackPlainText(plainText: String?) {
        val json = try {
            JSONObject(plainText ?: "")
        } catch (e: Exception) {
            JSONObject()
        }
        deliver(InvokeResult(callbackId, invokeName, json.optInt("ret"), json.optString("msg"), json.opt("data")))
    }

    override fun invokeName(): String = invokeName

    private fun deliver(result: InvokeResult) {
        // Set first so that interceptors and process both see the module name, which is "" when
        // none was given.
        result.dispatchName = moduleName
        val interceptors = ComboInternal.callbackInterceptors()
        if (interceptors.isEmpty()) {
            result.process(result.invokeIndex, result.invokeName, result.returnCode, result.returnMessage, result.data, result.errMsg)
        } else {
            interceptors.forEach { it.intercept(result) }
        }
    }
}
