package com.landaren.zennorio.commonlib.architecture

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.page.lifecycle.LifecycleObserverListener
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Holds the subscriptions bound to one owner and disposes them when the owner is destroyed; it
 * then leaves the owner and tells its listener, so the registry drops it. The key is the owner's
 * toString().
 */
class DestroyLifeCycleObserver(private val owner: LifecycleOwner) : LifecycleEventObserver {

    val key: String = owner.toString()
    private val disposables = CompositeDisposable()
    private var removeListener: LifecycleObserverListener? = null

    init {
        owner.lifecycle.addObserver(this)
    }

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun registerRemoveListener(listener: LifecycleObserverListener) {
        removeListener = listener
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            disposables.clear()
            owner.lifecycle.removeObserver(this)
            removeListener?.removeDestroyObserver(this)
        }
    }
}
