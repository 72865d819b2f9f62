/*
 * Forwards each UARepository call unchanged to the injected UALocalDataSource, so this repository
 * adds no caching or remote lookup of its own. Every method first reads the shared companion field
 * m__m. When that field is non-null and isRedirect returns true for the method's index, the call
 * and its arguments go to invocationDispatch instead. Those indices run 0 to 3 in declaration
 * order.
 */
package com.torvinor.module.ua.data.source

import com.torvinor.module.ua.data.UserAgreementCacheEntity
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

class DefaultUARepository(
    @JvmField val tasksLocalDataSource: UALocalDataSource
) : UARepository {


    override fun getExternalUserAgreementInfo(): UserAgreementCacheEntity? {
        val runtimeDirector = m__m
        if (runtimeDirector == null || !runtimeDirector.isRedirect(0)) {
            return tasksLocalDataSource.getExternalUserAgreementInfo()
        } else {
            // The cast is to a nullable type, so a null dispatch result passes through as no
            // entry, while a result of any other type throws ClassCastException.
            return runtimeDirector.invocationDispatch(0, this, EmptyArgs.EMPTY) as UserAgreementCacheEntity?
        }
    }

    override fun getInternalUserAgreementInfo(userId: String): UserAgreementCacheEntity? {
        val runtimeDirector = m__m
        if (runtimeDirector == null || !runtimeDirector.isRedirect(1)) {
            return tasksLocalDataSource.getInternalUserAgreementInfo(userId)
        } else {
            return runtimeDirector.invocationDispatch(1, this, arrayOf(userId)) as UserAgreementCacheEntity?
        }
    }

    override fun saveExternalUserAgreementInfo(entity: UserAgreementCacheEntity) {
        val runtimeDirector = m__m
        if (runtimeDirector == null || !runtimeDirector.isRedirect(2)) {
            tasksLocalDataSource.saveExternalUserAgreementInfo(entity)
        } else {
            runtimeDirector.invocationDispatch(2, this, arrayOf(entity))
        }
    }

    override fun saveInternalUserAgreementInfo(userId: String, entity: UserAgreementCacheEntity) {
        val runtimeDirector = m__m
        if (runtimeDirector == null || !runtimeDirector.isRedirect(3)) {
            tasksLocalDataSource.saveInternalUserAgreementInfo(userId, entity)
        } else {
            runtimeDirector.invocationDispatch(3, this, arrayOf(userId, entity))
        }
    }

    // runtime
    companion object {
        /**
         * Shared by every instance and null by default, which keeps all four methods on the direct
         * delegation path.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
