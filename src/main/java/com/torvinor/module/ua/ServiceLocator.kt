/*
 * Lazily builds and caches a single UARepository, a DefaultUARepository over
 * UALocalDataSourceImpl. provideUaRepository takes the object's lock and returns the cached
 * instance if set; otherwise it calls createUaRepository, which stores the new instance before
 * returning it. A member whose runtimeDirector index is redirected returns the dispatched result
 * instead.
 */
package com.torvinor.module.ua

import com.torvinor.module.ua.data.source.DefaultUARepository
import com.torvinor.module.ua.data.source.UARepository
import com.torvinor.module.ua.data.source.local.UALocalDataSourceImpl
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

object ServiceLocator {
    var runtimeDirector: RuntimeDirector? = null

    // 单例
    @Volatile
    var uaRepository: UARepository? = null
        get() {
            runtimeDirector?.let {
                if (it.isRedirect(0)) {
                    return it.invocationDispatch(0, this, EmptyArgs.EMPTY) as UARepository?
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let {
                if (it.isRedirect(1)) {
                    it.invocationDispatch(1, this, arrayOf(value))
                    return
                }
            }
            field = value
        }

    fun provideUaRepository(): UARepository {
        runtimeDirector?.let {
            if (it.isRedirect(2)) {
                return it.invocationDispatch(2, this, EmptyArgs.EMPTY) as UARepository
            }
        }
        // The lock makes the null check and the creation one step, so callers racing on first use
        // get the same instance, and @Volatile lets reads of uaRepository outside the lock see it.
        // Setting uaRepository to null makes the next call build a fresh one.
        synchronized(this) {
            return uaRepository ?: createUaRepository()
        }
    }

    private fun createUaRepository(): UARepository {
        runtimeDirector?.let {
            if (it.isRedirect(3)) {
                return it.invocationDispatch(3, this, EmptyArgs.EMPTY) as UARepository
            }
        }
        val newRepo = DefaultUARepository(UALocalDataSourceImpl)
        uaRepository = newRepo
        return newRepo
    }
}
