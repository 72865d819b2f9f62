package com.landaren.combo.net.rxadapter

import com.landaRen.support.http.APIException
import com.landaren.combo.common.BaseResponse
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Turns a request that answers with the server's envelope into one that gives the envelope's
 * data, or fails with APIException(retcode, message); it runs off the main thread and delivers on
 * the main thread.
 */
object RxJavaObservableAdapter {
    @JvmStatic
    fun <T> compose(observable: Observable<out BaseResponse<out T>>): Observable<T> =
        observable.map { response ->
            if (response.retcode != 0) throw APIException(response.retcode, response.message)
            response.data as T
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
