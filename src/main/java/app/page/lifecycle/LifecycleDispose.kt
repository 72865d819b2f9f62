/*
 * Extension functions that attach an RxJava Disposable to a lifecycle observer kept per owner,
 * reusing the one ObserverRegistry finds under the owner's toString() or else creating and
 * registering a new one. They return the same Disposable for chaining, or null when nothing was
 * attached.
 */
package app.page.lifecycle

import android.content.Context
import androidx.annotation.MainThread
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import com.landaren.zennorio.commonlib.architecture.DestroyLifeCycleObserver
import com.landaren.zennorio.commonlib.architecture.StopLifeCycleObserver
import app.log.Logger
import io.reactivex.disposables.Disposable

@MainThread
fun Disposable.disposeOnDestroy(lifeOwner: LifecycleOwner?): Disposable? {
    // With no owner the disposable stays untracked here, so the caller gets null and must dispose
    // it some other way.
    if (lifeOwner == null) {
        Logger.error("null lifeOwner !!")
        return null
    }

    // Looking up before creating keeps repeated calls for one owner on a single observer.
    var destroyObserver = ObserverRegistry.getDestroyObserver(lifeOwner.toString())
    if (destroyObserver == null) {
        destroyObserver = DestroyLifeCycleObserver(lifeOwner)
        ObserverRegistry.addDestroyObserver(destroyObserver)
    }
    destroyObserver.addDisposable(this)

    return this
}

@MainThread
fun Disposable.disposeOnDestroyByContext(lifeOwner: Context?): Disposable? {
    // Only an AppCompatActivity context qualifies; any other context, such as an application
    // context, logs and returns null.
    if (lifeOwner != null && lifeOwner is AppCompatActivity) {

        var destroyObserver = ObserverRegistry.getDestroyObserver(lifeOwner.toString())
        if (destroyObserver == null) {
            destroyObserver = DestroyLifeCycleObserver(lifeOwner as LifecycleOwner)
            ObserverRegistry.addDestroyObserver(destroyObserver)
        }
        destroyObserver.addDisposable(this)

        return this
    } else {
        Logger.error("null lifeOwner !!")
        return null
    }
}

fun Disposable.disposeOnStop(lifeOwner: LifecycleOwner?): Disposable? {
    if (lifeOwner == null) {
        Logger.error("null lifeOwner !!")
        return null
    }

    var stopObserver = ObserverRegistry.getStopObserver(lifeOwner.toString())
    if (stopObserver == null) {
        stopObserver = StopLifeCycleObserver(lifeOwner)
        ObserverRegistry.addStopObserver(stopObserver)
    }
    stopObserver.addDisposable(this)

    return this
}
