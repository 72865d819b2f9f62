/*
 * Extends LiveData with a version counter that every setValue and postValue raises, and wraps each
 * observer so it ignores deliveries no newer than the version it last saw. A wrapper starts at the
 * version current when it subscribes, so the value LiveData replays to a new observer is dropped
 * unless the wrapper is sticky and mStickyData is set. removeObserver maps the caller's observer
 * back to its wrapper through listWrapperObserver.
 */
package app.util4

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import java.io.Serializable

/**
 * 粘性数据的LiveData
 * 添加粘性字段：新的订阅会收到原始的数据
 * 支持重复值接收：按版本号处理
 */

class StickyLiveData<T> : LiveData<T>(), Serializable {

    // 数据版本号
    private var mVersion = 0

    // 粘性数据
    private var mStickyData: T? = null

    @MainThread
    private fun observeSticky(owner: LifecycleOwner, observer: Observer<in T>, isSticky: Boolean) {
        // 包装observer，使老版本数据消息不触发回调
        val observerWrapper = ObserverWrapper(this, observer, isSticky)
        listWrapperObserver.add(observerWrapper)

        super.observe(owner, observerWrapper)
    }

    /**
     * 添加指定为粘性数据的方法，用于该数据有新订阅者，需要获取该粘性进行刷新数据
     * @param value 粘性数据
     */
    fun postSticky(value: T?) {
        this.mStickyData = value
        postValue(value)
    }

    fun setSticky(data: T?) {
        mStickyData = data
        setValue(data)
    }

    /**
     * 默认使用非粘性订阅
     */
    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        observeSticky(owner, observer, false)
    }

    public override fun postValue(value: T?) {
        // The version rises when the post is requested, not when the value reaches the main
        // thread, and the pending delivery still finds lastVersion below mVersion.
        mVersion++
        super.postValue(value)
    }

    private val listWrapperObserver = arrayListOf<ObserverWrapper<T>>()
    override fun removeObserver(observer: Observer<in T>) {
        var observerWrapper: ObserverWrapper<T>? = null
        listWrapperObserver.forEach {
            // The match is on the wrapper itself or on its wrapped observer; an observer with no
            // wrapper (observeForever) is removed as it is.
            if (it.observer == observer || it == observer) {
                observerWrapper = it
            }
        }
        listWrapperObserver.remove(observerWrapper)
        // LiveData holds the wrapper, not the caller's observer, so the wrapper is what must be
        // removed; LiveData itself passes the wrapper here when the owner is destroyed.
        observerWrapper?.let { super.removeObserver(it) } ?: super.removeObserver(observer)
    }

    public override fun setValue(value: T?) {
        mVersion++
        super.setValue(value)
    }

    /**
     * 包装类Observer
     */
    class ObserverWrapper<T>(
        val liveData: StickyLiveData<T>,
        val observer: Observer<in T>,
        val isSticky: Boolean // 当前是否粘性订阅
    ) : Observer<T> {
        // Observer最后一个版本的数据
        private var lastVersion: Int = liveData.mVersion

        override fun onChanged(t: T?) {
            // Example: subscribing at version 3 sets lastVersion to 3, so the replay finds 3 >= 3
            // and is skipped; a later setValue raises mVersion to 4, and the next call forwards t
            // and stores 4.
            if (lastVersion >= liveData.mVersion) {
                // 当前版本数据就是粘性数据，是否需要触发回调
                if (isSticky && liveData.mStickyData != null) {
                    observer.onChanged(liveData.mStickyData)
                }
                return
            }
            lastVersion = liveData.mVersion
            observer.onChanged(t)
        }
    }
}
