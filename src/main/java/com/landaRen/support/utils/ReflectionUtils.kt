package com.landaRen.support.utils

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

/** Reaches classes that are loaded by name (optional parts of the app) by reflection. */
object ReflectionUtils {

    fun getClass(className: String): Class<*> = Class.forName(className)

    fun newInstance(className: String): Any = getClass(className).getDeclaredConstructor().newInstance()

    fun newInstance(className: String, parameterTypes: Array<out Class<*>>, args: Array<out Any?>): Any =
        getClass(className).getDeclaredConstructor(*parameterTypes).newInstance(*args)

    /** Calls the public method name of target; null types and args mean a method with none. */
    fun invokeMethod(target: Any?, name: String, parameterTypes: Array<out Class<*>>?, args: Array<out Any?>?): Any? {
        target ?: return null
        val method = target.javaClass.getMethod(name, *(parameterTypes ?: emptyArray()))
        return method.invoke(target, *(args ?: emptyArray()))
    }

    /** An instance of the interface interfaceName whose calls all go to handler. */
    fun newInstanceInterface(classLoader: ClassLoader?, interfaceName: String, handler: InvocationHandler): Any =
        Proxy.newProxyInstance(classLoader, arrayOf(getClass(interfaceName)), handler)

    fun getStaticFieldValue(className: String, fieldName: String): Any? =
        getClass(className).getField(fieldName).get(null)
}
