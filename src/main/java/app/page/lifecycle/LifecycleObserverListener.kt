package app.page.lifecycle

import com.landaren.zennorio.commonlib.architecture.DestroyLifeCycleObserver
import com.landaren.zennorio.commonlib.architecture.StopLifeCycleObserver

/**
 * @Desc 移除动态注册的生命周期观察者
 */
interface LifecycleObserverListener {

    /**
     * 移除stop观察者
     *
     * @param observer 观察者
     */
    fun removeStopObserver(observer: StopLifeCycleObserver)

    /**
     * 移除DestroyObserver
     *
     * @param observer 观察者
     */
    fun removeDestroyObserver(observer: DestroyLifeCycleObserver)
}
