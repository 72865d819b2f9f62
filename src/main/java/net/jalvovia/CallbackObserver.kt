/*
 * Routes an RxJava Response stream into two callbacks, sending emitted responses to onSuccess and
 * other errors' messages to onFailed. Subscription and completion are ignored.
 */
package net.jalvovia

import io.reactivex.Observer
import okhttp3.Response
import io.reactivex.disposables.Disposable

class CallbackObserver(
    private val onSuccess: Function1<Response, Unit>,
    private val onFailed: Function1<String, Unit>,
) : Observer<Response> {

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: Response) {
        onSuccess.invoke(t)
    }

    override fun onError(e: Throwable) {
        // Unsuccessful responses are still handed to onSuccess
        if (e is HttpResponseException) {
            onSuccess.invoke(e.response)
            return
        }

        // A null message is replaced by fixed fallback text.
        onFailed.invoke(e.message ?: "observer onError without message")
    }

    override fun onComplete() {}
}
