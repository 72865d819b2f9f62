/*
 * Observers report back through these callbacks, and LifecycleObserverRegistry then drops the
 * reporting observer's map entry.
 */
package app.util

import com.landaren.zennorio.commonlib.architecture.DestroyLifeCycleObserver
import com.landaren.zennorio.commonlib.architecture.StopLifeCycleObserver

interface ObserverCallback {
    fun onDestroyObserver(observer: DestroyLifeCycleObserver)
    fun onStopObserver(observer: StopLifeCycleObserver)
}
