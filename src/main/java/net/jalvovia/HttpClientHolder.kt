/*
 * Holds two lazily built OkHttpClient instances and runs calls on the RxJava io scheduler.
 * executeCall runs a clone of the call and throws HttpResponseException for any non-2xx response.
 * That exception is not retried, and CallbackObserver still hands its response to onSuccess. Other
 * failures reach onFailed once the retries run out.
 */
package net.jalvovia

import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * HTTP客户端容器
 * 统一管理HTTP客户端，
 * 供需要使用HTTP请求的类获取
 */
object HttpClientHolder {
    val interceptedClient: OkHttpClient by lazy(InterceptedClientFactory)

    val defaultClient: OkHttpClient by lazy(DefaultClientFactory)

    fun enqueueCall(
        okhttpCall: Call,
        onFailed: Function1<String, Unit>,
        onSuccess: Function1<Response, Unit>,
    ) {
        // There are up to four executions in all: the first plus three retries.
        Observable.create<Response> { emitter ->
            executeCall(okhttpCall, emitter)
        }.subscribeOn(Schedulers.io())
            .retry(3) { it !is HttpResponseException }
            .subscribe(CallbackObserver(onSuccess, onFailed))
    }

    //异步发起请求，如果请求成功则分发，失败则抛出
    private fun executeCall(okhttpCall: Call, emitter: ObservableEmitter<Response>) {
        // A Call can only be executed once, so a clone is executed each time (also on retry).
        val response = okhttpCall.clone().execute()
        if (!response.isSuccessful) {
            throw HttpResponseException(response)
        }

        emitter.onNext(response)
    }
}
