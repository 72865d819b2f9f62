package com.landaren.combo.base

/**
 * Routes the string commands "<module>_<func>" of one module: functionName is the part after the
 * module prefix. A callbackId below 0 means the caller takes no reply.
 */
interface IComboDispatcher {
    fun invoke(functionName: String, params: String?, callbackId: Int)

    fun invokeReturn(functionName: String, params: String?): String
}
