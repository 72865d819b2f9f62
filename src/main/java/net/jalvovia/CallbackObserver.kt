package net.jalvovia

import n8.G_2
import okhttp3.Response
import s8.c_2

class CallbackObserver(
    private val onSuccess: Function1<Response, Unit>,
    private val onFailed: Function1<String, Unit>,
) : G_2<Response> {

    override fun onSubscribe(d: c_2) {}

    override fun onNext(t: Response) {
        onSuccess.invoke(t)
    }

    /**
     * As a result, onFailed receives only exceptions, never HTTP error responses.
     */
    override fun onError(e: Throwable) {
        // Unsuccessful responses are still handed to onSuccess
        if (e is HttpResponseException) {
            onSuccess.invoke(e.response)
            return
        }

        // A null message is replaced, so onFailed never receives null.
        onFailed.invoke(e.message ?: "observer onError without message")
    }

    override fun onComplete() {}
}
