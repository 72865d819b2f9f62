/*
 * Builds a dynamic proxy over an existing module that never calls the module itself. The object
 * only supplies the class loader and the interfaces the proxy implements, and invoke answers every
 * call on its own. For return types in its table, it hands back a fixed default at once. For any
 * other return type, it fires a canned success or skip result on each known callback found in the
 * arguments and returns null. MHYCombo uses it to wrap modules while global auto test is on.
 */
package com.landaren.combo

import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IShareModule
import com.landaren.combo.interf.IUAModule
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

class AutoTestInvocationHandler(@JvmField val mObject: Any) : InvocationHandler {

    /**
     * The proxy implements only the interfaces that mObject's own class declares, so a cast to an
     * interface inherited from a superclass fails.
     */
    fun getProxyInstance(): Any {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return runtimeDirector.invocationDispatch(0, this, arrayOf<Any?>())
        }
        return Proxy.newProxyInstance(
            mObject.javaClass.classLoader,
            mObject.javaClass.interfaces,
            this
        )
    }

    /**
     * Example: a method returning boolean yields false and its callbacks never run. A void method,
     * or one returning Long, yields null, so any IResultCallback argument gets onResult("").
     */
    override fun invoke(proxy: Any?, method: Method?, args: Array<out Any>?): Any? {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            return runtimeDirector.invocationDispatch(1, this, arrayOf<Any?>(proxy, method, args))
        }
        // Matching is by the exact JVM type name, so the primitive "int" and the boxed
        // "java.lang.Integer" each need their own entry.
        val result = when (method?.returnType?.name) {
            "java.lang.String" -> ""
            "java.lang.Boolean" -> false
            "boolean" -> false
            "long" -> 0L
            "float" -> 0.00F
            "java.lang.Integer" -> 0
            "int" -> 0
            "java.util.Map" -> mapOf<Any, Any>()
            "com.landaren.combo.interf.IChannelModule\$LogoutType" -> IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG
            "com.landaren.combo.interf.IChannelModule\$ExitType" -> IChannelModule.ExitType.EXIT_TYPE_OPEN_DIALOG
            else -> null
        }
        // 有默认返回值时直接返回，不触发回调
        if (result != null) return result

        // Every matching argument is called in argument order, so a method taking two callbacks
        // fires both. With null args, nothing runs.
        args?.forEach {
            if (it is IAccountModule.IResultCallback) it.onResult("")
            else if (it is IUAModule.IUACallback) it.onSkip("autotest")
            else if (it is IShareModule.IShareCallback) it.onShareResult(0, "share succeed")
        }

        // This is always null at this point, because non-null defaults returned earlier.
        return result
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
