package com.landaren.combo.base

/** Sees each game-side command before it reaches its module; true stops it there. */
interface IInvokeInterceptor {
    fun intercept(funcName: String, params: String?, callbackId: Int): Boolean
}
