package com.torvinor.module.ua

import com.landaren.combo.interf.IUAModule

/** The callbacks of the agreement flow under way; the page's answer goes to each of them once. */
object CallbackManager {
    private val callbacks = ArrayList<IUAModule.IUACallback>()

    @Synchronized
    fun registerCallback(callback: IUAModule.IUACallback) {
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }

    @Synchronized
    fun callbackInvoke(action: (IUAModule.IUACallback) -> Unit) {
        ArrayList(callbacks).forEach(action)
    }

    @Synchronized
    fun clearCallback() {
        callbacks.clear()
    }
}
