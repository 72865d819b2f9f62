/*
 * Declares suspending calls that fetch user-agreement and marketing-agreement information and save
 * a marketing-agreement state, each returning a Result that callers must check for success or
 * failure.
 */
package com.torvinor.module.ua.data.source

import com.torvinor.module.ua.data.MarketingAgreementInfoEntity
import com.torvinor.module.ua.data.UserAgreementInfoEntity
import com.landaRen.support.http.Result

interface UARemoteDataSource {
    suspend fun compareProtocolVersion(
        productCode: String,
        host: String,
        agreementVersion: Int,
        lastCheckVersionTime: Long,
        term: Long,
    ): Result<UserAgreementInfoEntity>

    suspend fun getMarketingAgreementInfo(
        productCode: String,
        language: String,
        channelID: String
    ): Result<MarketingAgreementInfoEntity>

    /**
     * The success type is left open as out Any, so callers can rely only on whether the Result
     * succeeded, not on its value, unless they cast.
     */
    suspend fun saveMarketingAgreementState(
        language: Int,
        channelId: Int,
        productCode: Boolean,
        host: String,
        deviceID: String
    ): Result<out Any>
}
