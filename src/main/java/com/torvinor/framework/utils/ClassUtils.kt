package com.torvinor.framework.utils

import java.lang.reflect.Method

/**
 * Reaches classes and methods by name: a plug-in class the build may not hold, and a method of it
 * named after the game's call ("login_set_device_id" -> setDeviceId), which takes the call's
 * params map or nothing.
 */
object ClassUtils {

    /** A new instance of the named class, or null when there is no such class or it can't be made. */
    @Suppress("UNCHECKED_CAST")
    fun <T> forName(className: String): T? = try {
        Class.forName(className).getDeclaredConstructor().newInstance() as T
    } catch (e: Throwable) {
        ComboLog.d("class $className not loaded: $e")
        null
    }

    private fun find(target: Any, funcName: String): Method? {
        val methods = target.javaClass.methods.filter { it.name == funcName }
        return methods.firstOrNull { it.parameterTypes.size == 1 && it.parameterTypes[0].isAssignableFrom(Map::class.java) }
            ?: methods.firstOrNull { it.parameterTypes.isEmpty() }
    }

    private fun call(target: Any, method: Method, params: Map<String, Any?>?): Any? =
        if (method.parameterTypes.isEmpty()) method.invoke(target) else method.invoke(target, params ?: HashMap<String, Any?>())

    /** Calls the method; false when target is null or has no such method. */
    fun invoke(target: Any?, funcName: String, params: Map<String, Any?>?): Boolean {
        target ?: return false
        val method = find(target, funcName) ?: return false
        call(target, method, params)
        return true
    }

    /** The method's result; null when target is null, has no such method, or it returns null. */
    fun invokeReturn(target: Any?, funcName: String, params: Map<String, Any?>?): Any? {
        target ?: return null
        val method = find(target, funcName) ?: return null
        return call(target, method, params)
    }
}
