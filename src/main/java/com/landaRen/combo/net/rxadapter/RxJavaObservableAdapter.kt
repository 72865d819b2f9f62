package com.landaren.combo.net.rxadapter

import android.os.Handler
import android.os.Looper
import rx.Observable
import rx.Scheduler
import rx.schedulers.Schedulers

/** Runs a request observable off the main thread and delivers its result on the main thread. */
object RxJavaObservableAdapter {
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    val mainThread: Scheduler = Schedulers.from { mainHandler.post(it) }

    @JvmStatic
    fun <T> compose(observable: Observable<out T>): Observable<T> =
        observable.map { it as T }.subscribeOn(Schedulers.io()).observeOn(mainThread)
}
