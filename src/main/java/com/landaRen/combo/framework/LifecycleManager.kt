package com.landaren.combo.framework

import java.util.Observable
import java.util.Observer

/** Passes the lifecycle of the game's activity (an ActivityStatus) on to the modules. */
object LifecycleManager {

    private val activityObservable = object : Observable() {
        fun post(status: ActivityStatus) {
            setChanged()
            notifyObservers(status)
        }
    }

    fun registerActivityObserver(observer: Observer) {
        activityObservable.addObserver(observer)
    }

    fun notifyActivityStatus(status: ActivityStatus) {
        activityObservable.post(status)
    }
}
