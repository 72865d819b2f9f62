/*
 * These extension functions attach a Disposable to a per-owner observer kept in
 * LifecycleObserverRegistry, creating and registering that observer the first time an owner is
 * seen. Each one returns the same Disposable, or null when the owner is missing and nothing is
 * bound.
 */
package app.util

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import com.landaren.sora.commlib.utils.DestroyLifeCycleObserver
import com.landaren.sora.commlib.utils.StopLifeCycleObserver
import disposable.Disposable

fun Disposable.bindDestroy(lifeOwner: LifecycleOwner?): Disposable? {
    if (lifeOwner == null) {
        return null
    }
    val registry = LifecycleObserverRegistry
    // Lookups key on toString(); a stored observer matches only if its getKey() gives this same
    // string, otherwise a second observer is registered.
    val key = lifeOwner.toString()
    var observer = registry.findDestroyObserver(key)
    if (observer == null) {
        observer = DestroyLifeCycleObserver(lifeOwner)
        registry.addDestroyObserver(observer)
    }
    observer.addDisposable(this)
    return this
}

fun Disposable.bindDestroyActivity(lifeOwner: Context?): Disposable? {
    // Only AppCompatActivity contexts are accepted; any other Context returns null and binds
    // nothing.
    if (lifeOwner == null || lifeOwner !is AppCompatActivity) {
        return null
    }
    val registry = LifecycleObserverRegistry
    val key = lifeOwner.toString()
    var observer = registry.findDestroyObserver(key)
    if (observer == null) {
        observer = DestroyLifeCycleObserver(lifeOwner)
        registry.addDestroyObserver(observer)
    }
    observer.addDisposable(this)
    return this
}


fun Disposable.bindStop(lifeOwner: LifecycleOwner?): Disposable? {
    if (lifeOwner == null) {
        return null
    }
    val registry = LifecycleObserverRegistry
    val key = lifeOwner.toString()
    var observer = registry.findStopObserver(key)
    if (observer == null) {
        observer = StopLifeCycleObserver(lifeOwner)
        registry.addStopObserver(observer)
    }
    observer.addDisposable(this)
    return this
}
