/*
 * Checks that an RxJava observer is being subscribed on the Android main thread; otherwise it
 * fails the observer and returns false instead of throwing.
 */
package app.threading

import android.os.Looper
import androidx.annotation.RestrictTo
import io.reactivex.Observer
import io.reactivex.disposables.Disposables

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun ensureMainThread(observer: Observer<*>): Boolean {
    if (Looper.myLooper() != Looper.getMainLooper()) {
        // The Observer contract needs onSubscribe before onError, so the observer first gets an
        // empty disposable.
        observer.onSubscribe(Disposables.empty())
        val error = IllegalStateException("Expected to be called on the main thread but was " + Thread.currentThread().name)
        observer.onError(error)
        return false
    }
    return true
}
