package app.util

import com.landaren.sora.commlib.utils.DestroyLifeCycleObserver
import com.landaren.sora.commlib.utils.StopLifeCycleObserver

/**
 * LifecycleObserverRegistry hands this to every observer it stores, so an observer can have itself
 * removed from the registry.
 */
interface ObserverCallback {
    fun onDestroyObserver(observer: DestroyLifeCycleObserver)
    fun onStopObserver(observer: StopLifeCycleObserver)
}
