/*
 * Keeps at most one destroy observer and one stop observer per key, in two maps, so the bind
 * extensions can reuse an observer for each owner.
 */
package app.util

import com.landaren.sora.commlib.utils.DestroyLifeCycleObserver
import com.landaren.sora.commlib.utils.StopLifeCycleObserver

object LifecycleObserverRegistry {

    private val destroyObservers = HashMap<String, DestroyLifeCycleObserver>()
    private val stopObservers = HashMap<String, StopLifeCycleObserver>()

    /**
     * This single callback is given to every added observer. When an observer reports back, its
     * map entry is removed, so a later bind creates a fresh observer.
     */
    private val listener = object : ObserverCallback {
        override fun onDestroyObserver(observer: DestroyLifeCycleObserver) {
            destroyObservers.remove(observer.getKey())
        }

        override fun onStopObserver(observer: StopLifeCycleObserver) {
            stopObservers.remove(observer.getKey())
        }
    }

    /**
     * Adding under an existing key replaces the earlier entry.
     */
    fun addDestroyObserver(destroyObserver: DestroyLifeCycleObserver) {
        destroyObservers[destroyObserver.getKey()] = destroyObserver
        destroyObserver.setCallback(listener)
    }

    fun addStopObserver(stopObserver: StopLifeCycleObserver) {
        stopObservers[stopObserver.getKey()] = stopObserver
        stopObserver.setCallback(listener)
    }

    fun findDestroyObserver(key: String): DestroyLifeCycleObserver? {
        return destroyObservers[key]
    }

    fun findStopObserver(key: String): StopLifeCycleObserver? {
        return stopObservers[key]
    }
}
