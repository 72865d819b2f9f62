/*
 * Routes JavaScript calls to native BridgeMethod handlers by name, and replies with a not-found
 * code when no handler exists. Handlers come from two sources: a lazily built map of default
 * classes, each instantiated once on first use, and per-name stacks of page-scoped handlers added
 * and removed at runtime. For each call, the default map wins over the stack top, and an optional
 * interceptor may veto the call before handle runs. Classes passed to register only take effect if
 * they are added before the lazy map is first read.
 */
package com.landaren.sora.web.core.bridge

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import bridge.BridgeMethod
import callback.CallbackSender
import com.landaren.sora.web.core.bean.JSJsonParamsBean
import host.JsHost
import interceptor.Interceptor
import json.JsonHelper
import log.Logger
import methods.AppMethod
import methods.WebMethod
import java.util.Stack

/**
 * 这是jsBridge的具体实现，主要处理js-native的通讯方法
 */
object JsBridgeMethodImpl {

    //由默认接口实现类提供的方法
    private val methodMap: Map<String, BridgeMethod> by lazy {
        // Built on first access, and a name provided by more than one class maps to the class
        // listed last, since later puts overwrite earlier ones.
        mutableMapOf<String, BridgeMethod>().apply {
            bridgeClasses.forEach { clazz ->
                val bridge = clazz.newInstance()
                for (method in bridge.methodNames) {
                    Logger.log("JsBridgeMethodImpl methodMap key:$method")
                    this[method] = bridge
                }
            }
        }
    }

    /**
     * Holds a stack of runtime-registered handlers for each name, and the top one, the latest
     * registration, answers calls unless the default map also has the name.
     */
    private val methodHandlers = mutableMapOf<String, Stack<BridgeMethod>>()

    /**
     * When set, it decides whether a found handler runs, and when null, every found handler runs.
     */
    var interceptor: Interceptor? = null

    //注册默认的接口实现类
    private val bridgeClasses: ArrayList<Class<out BridgeMethod>> = arrayListOf(
        AppMethod::class.java,
        WebMethod::class.java
    )


    /**
     * Duplicates are ignored, and the list is read only when the lazy default map is first built.
     */
    fun register(clazz: Class<out BridgeMethod>) {
        if(bridgeClasses.contains(clazz)) {
            return
        }

        bridgeClasses.add(clazz)
    }

    /**
     * Drops every runtime-registered handler and leaves the default map untouched.
     */
    fun clearMethodMap() {
        methodHandlers.clear()
    }

    /**
     * 处理由 javascript 调用的原生方法
     */
    fun invokeMethod(host: JsHost, jsParamsBean: JSJsonParamsBean) {

        Logger.log("methodMap : method:${jsParamsBean.method} type:${jsParamsBean.type}")

        //处理注册的回调， 主要是属于页面生命周期的
        val key = if (jsParamsBean.method.isNotBlank()) {
            jsParamsBean.method
        } else {
            if (jsParamsBean.type.isNotBlank()) {
                jsParamsBean.type
            } else {
                ""
            }
        }
        //已注册的接口
        var handler: BridgeMethod? = methodHandlers[key]?.let {
            // A stack emptied by unregistering counts as no handler.
            if (it.isEmpty()) {
                null
            } else {
                it.peek()
            }
        }

        //系统中有对应接口时使用系统中的接口
        handler = methodMap[key] ?: handler

        if (handler != null) {
            val intercepted = handler.let {
                // A true result, or having no interceptor, lets the handler run, while false stops
                // the call without any reply to the page.
                interceptor?.intercept(host, jsParamsBean, it) ?: true
            }
            if (intercepted) {
                //被拦截器拒绝就不执行了
                handler.handle(host, jsParamsBean)
            }

        } else {
            // Sends retcode 404 with an empty data map to the page's callback id.
            val resp = WebViewJsCallbackBean(retcode = WebCallbackRetCode.NOT_FOUND.code)
            //回调回去提示这里错误了
            CallbackSender.send(
                host.context,
                jsParamsBean.callback,
                JsonHelper.getConverter().toJson(resp)
            )
        }
    }

    /**
     * 注册接口的方法,用于需要跟随页面生命周期的方法
     * 这个需要和unregisterMethod 方法成对使用
     */
    fun <T : BridgeMethod> registerMethod(method: T) {
        // 遍历 BridgeMethod 的name，然后注册
        method.methodNames.forEach {
            // Push returns the pushed item, so null here means no stack existed yet, in which case
            // one is created and the method pushed once. Registering the same method twice stacks
            // it twice.
            if(methodHandlers[it]?.push(method) == null) {
                methodHandlers[it] = Stack()
                methodHandlers[it]?.push(method)
            }
        }
    }

    /**
     * 注册接口的方法,用于需要跟随页面生命周期的方法
     * 会随着owner的生命周期销毁
     */
    fun <T : BridgeMethod> registerJsMethodWithAutoDispose(lifecycleOwner: LifecycleOwner, method: T) {
        // The observer removes the method when the owner is destroyed, so no manual unregister is
        // needed.
        lifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {

            //这里用完了要销毁,如果不主动销毁的话，这个方法一直在内存里面
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                unregisterMethod(method)
            }

        })

        // 遍历 BridgeMethod 的name，然后注册
        method.methodNames.forEach {
            // Uses the same stacking as registerMethod, so the newest registration becomes the
            // active handler for each name.
            if(methodHandlers[it]?.push(method) == null) {
                methodHandlers[it] = Stack()
                methodHandlers[it]?.push(method)
            }
        }

    }

    /**
     * 反注册接口的方法
     */
    fun <T : BridgeMethod> unregisterMethod(method: T) {
        // 遍历 BridgeMethod 的name，然后反注册
        method.methodNames.forEach {
            // Removes this method's own most recent entry, so registrations may be undone in any
            // order. A method that is not registered under the name is ignored.
            methodHandlers[it]?.let { stack ->
                val index = stack.lastIndexOf(method)
                // Only the last occurrence is removed, so a method registered twice needs two
                // unregister calls.
                if (index >= 0) stack.removeAt(index)
            }
        }
    }
}
