/*
 * Mirrors UALocalDataSource member for member, so DefaultUARepository can pass each call straight
 * through; both get methods are declared to allow a null result.
 */
package com.torvinor.module.ua.data.source

import com.torvinor.module.ua.data.UserAgreementCacheEntity

/**
 * Main entry point for accessing UA data source.
 */
interface UARepository {

    fun saveExternalUserAgreementInfo(entity: UserAgreementCacheEntity)

    fun saveInternalUserAgreementInfo(userId: String, entity: UserAgreementCacheEntity)

    fun getExternalUserAgreementInfo(): UserAgreementCacheEntity?

    fun getInternalUserAgreementInfo(userId: String): UserAgreementCacheEntity?
}
