package com.torvinor.support.basewebview.js

import java.util.concurrent.ConcurrentHashMap

/**
 * The bridges that pages may call, by method name. A later register under the same name replaces
 * the earlier bridge.
 */
object JsFactory {

    private val bridges = ConcurrentHashMap<String, BaseBridge>()

    fun register(method: String, bridge: BaseBridge) {
        bridges[method] = bridge
    }

    fun remove(method: String) {
        bridges.remove(method)
    }

    fun get(method: String?): BaseBridge? = method?.let { bridges[it] }
}
