package com.landaren.combo.base

/** Takes over the results of combo calls; it decides whether InvokeResult.process sends them on. */
interface ICallbackInterceptor {
    fun intercept(invokeResult: InvokeResult)
}
