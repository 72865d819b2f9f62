/*
 * Implements an RxJava Consumer that discards every event it accepts, doing nothing unless a
 * redirect is installed in m__m.
 */
package com.landaren.gamecloud.playcenter.view

import com.landaren.hotfix.runtime.patch.RuntimeDirector

import io.reactivex.functions.Consumer

/**
 * 忽略收到的事件
 */
object EmptyConsumer : Consumer<Any> {
    @JvmField
    var m__m: RuntimeDirector? = null

    override fun accept(t: Any?) {
        val runtimeDirector: RuntimeDirector? = m__m
        // When m__m is set and reports a redirect, the event is handed to it; otherwise it is
        // simply dropped.
        if (runtimeDirector != null && runtimeDirector.isRedirect("-867cc7e", 0)) {
            runtimeDirector.invocationDispatch("-867cc7e", 0, this, t)
        }
    }
}
