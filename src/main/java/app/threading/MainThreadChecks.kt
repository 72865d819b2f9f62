package app.threading

import android.os.Looper
import androidx.annotation.RestrictTo
import pe.g0_2
import ue.d_2

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun ensureMainThread(observer: g0_2<*>): Boolean {
    if (Looper.myLooper() != Looper.getMainLooper()) {
        // onSubscribe must precede onError.
        observer.onSubscribe(d_2.b())
        val error = IllegalStateException("Expected to be called on the main thread but was " + Thread.currentThread().name)
        observer.onError(error)
        return false
    }
    return true
}
