/*
 * Caches destroy and stop observers in two maps keyed by each observer's key, and gives every
 * added observer the shared ObserverRemover so it can later drop its own entry. Lookups return
 * null before an observer is added and after it is removed, which makes the next dispose call
 * create a fresh observer.
 */
package app.page.lifecycle

import com.landaren.zennorio.commonlib.architecture.DestroyLifeCycleObserver
import com.landaren.zennorio.commonlib.architecture.StopLifeCycleObserver

/**
 * 以生命周期宿主的字符串为key，缓存动态注册的生命周期观察者
 */
object ObserverRegistry {

    private val destroyObservers = HashMap<String, DestroyLifeCycleObserver>()
    private val stopObservers = HashMap<String, StopLifeCycleObserver>()
    private val observerRemover = ObserverRemover()

    /**
     * 观察者结束后，将其从缓存中移除
     */
    private class ObserverRemover : LifecycleObserverListener {
        // Removal goes by the observer's key, so an entry whose key is absent is simply a no-op.
        override fun removeStopObserver(observer: StopLifeCycleObserver) {
            stopObservers.remove(observer.key)
        }

        override fun removeDestroyObserver(observer: DestroyLifeCycleObserver) {
            destroyObservers.remove(observer.key)
        }
    }

    fun addDestroyObserver(destroyObserver: DestroyLifeCycleObserver) {
        // A key that is already present has its earlier observer replaced.
        destroyObservers[destroyObserver.key] = destroyObserver
        destroyObserver.registerRemoveListener(observerRemover)
    }

    fun addStopObserver(stopObserver: StopLifeCycleObserver) {
        stopObservers[stopObserver.key] = stopObserver
        stopObserver.registerRemoveListener(observerRemover)
    }

    fun getDestroyObserver(key: String): DestroyLifeCycleObserver? {
        return destroyObservers[key]
    }

    fun getStopObserver(key: String): StopLifeCycleObserver? {
        return stopObservers[key]
    }
}
