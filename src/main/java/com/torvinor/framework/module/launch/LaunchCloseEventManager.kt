package com.torvinor.framework.module.launch

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Listeners of the close events that come from outside a combo dialog (the game closing, the
 * gamepad going away). A dialog subscribes while it shows and unsubscribes when it is dismissed.
 */
object LaunchCloseEventManager {

    private val listeners = CopyOnWriteArrayList<() -> Unit>()

    fun subscribeCloseEvent(listener: () -> Unit) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun unsubscribeCloseEvent(listener: () -> Unit) {
        listeners.remove(listener)
    }
}
