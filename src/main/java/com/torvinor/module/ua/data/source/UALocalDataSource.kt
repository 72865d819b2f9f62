/*
 * Declares how user agreement cache entries are saved and loaded: one external entry with no key,
 * and internal entries keyed by a user id.
 */
package com.torvinor.module.ua.data.source

import com.torvinor.module.ua.data.UserAgreementCacheEntity

interface UALocalDataSource {

    fun saveExternalUserAgreementInfo(entity: UserAgreementCacheEntity)

    fun saveInternalUserAgreementInfo(userId: String, entity: UserAgreementCacheEntity)

    fun getExternalUserAgreementInfo(): UserAgreementCacheEntity?

    fun getInternalUserAgreementInfo(userId: String): UserAgreementCacheEntity?
}
