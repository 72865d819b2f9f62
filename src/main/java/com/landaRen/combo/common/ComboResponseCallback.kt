package com.landaren.combo.common

import com.google.gson.Gson
import com.google.gson.JsonElement
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * The answer of a combo server call, on the main thread. The server wraps each answer as
 * {"retcode": 0, "message": "...", "data": ...}: retcode 0 gives onSuccess with data read as T,
 * any other retcode gives onFailure(retcode, message); a call that gets no answer gives
 * onFailure(NETWORK_ERROR, cause).
 */
abstract class ComboResponseCallback<T> {

    open fun onSuccess(data: T?) {}

    open fun onFailure(code: Int, t: Throwable) {}

    /** The T of the subclass, read from its declaration. */
    internal fun dataType(): Type {
        var type: Type? = javaClass.genericSuperclass
        var clazz: Class<*>? = javaClass
        while (clazz != null && !(type is ParameterizedType && type.rawType == ComboResponseCallback::class.java)) {
            clazz = clazz.superclass
            type = clazz?.genericSuperclass
        }
        return (type as? ParameterizedType)?.actualTypeArguments?.get(0) ?: Any::class.java
    }

    internal fun parse(data: JsonElement?): T? {
        if (data == null || data.isJsonNull) return null
        return Gson().fromJson<T>(data, dataType())
    }

    companion object {
        const val NETWORK_ERROR = -1
        const val PARSE_ERROR = -2
    }
}
