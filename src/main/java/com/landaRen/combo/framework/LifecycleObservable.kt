package com.landaren.combo.framework

import java.util.concurrent.CopyOnWriteArrayList

/** Tells the modules when the app as a whole goes to the foreground or the background. */
object LifecycleObservable {

    interface ApplicationLifecycleCallback {
        fun onForeground()

        fun onBackground()
    }

    private val observers = CopyOnWriteArrayList<ApplicationLifecycleCallback>()

    fun registerApplicationObserver(callback: ApplicationLifecycleCallback) {
        observers.addIfAbsent(callback)
    }

    fun invokeApplicationForeground() {
        observers.forEach { it.onForeground() }
    }

    fun invokeApplicationBackground() {
        observers.forEach { it.onBackground() }
    }
}
