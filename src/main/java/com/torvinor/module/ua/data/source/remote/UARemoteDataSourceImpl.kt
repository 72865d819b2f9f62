/*
 * Implements the remote side of user and marketing agreement lookups as a stateless singleton.
 * Each of its three calls builds a parameter map, takes headers and a base address from UADomain,
 * creates a UAServerApi instance with create, and makes one API call inside map, which returns the
 * outcome as a Result. No state is kept between calls, and they can be made in any order.
 */
package com.torvinor.module.ua.data.source.remote

import com.torvinor.module.ua.UAContext
import com.torvinor.module.ua.constants.UADomain
import com.torvinor.module.ua.data.MarketingAgreementInfoEntity
import com.torvinor.module.ua.data.UserAgreementInfoEntity
import com.torvinor.module.ua.data.source.UARemoteDataSource
import com.landaRen.support.http.Result
import com.landaRen.support.http.create
import com.landaRen.support.http.map
import com.landaRen.support.http.RequestUtils

object UARemoteDataSourceImpl : UARemoteDataSource {

    override suspend fun compareProtocolVersion(
        appId: String,
        language: String,
        channelId: Int,
        major: Long,
        minimum: Long
    ): Result<UserAgreementInfoEntity> {
        val result = map {
            // major, minimum and channelId are turned into strings, so every value in this map is
            // a String.
            val params = mapOf(
                "app_id" to appId,
                "language" to language,
                "major" to major.toString(),
                "minimum" to minimum.toString(),
                "channel_id" to channelId.toString()
            )
            val headers = UADomain.getHeaders()
            val api = create(UAServerApi::class.java, UADomain.getBase())
            api.compareProtocolVersion(params, headers)
        }
        return result
    }

    override suspend fun getMarketingAgreementInfo(
        uid: String,
        token: String,
        countryCode: String
    ): Result<MarketingAgreementInfoEntity> {
        val result = map {
            // biz_key is read from UAContext.gameBiz rather than passed in, so it depends on how
            // UAContext is set up.
            val params = mapOf(
                "biz_key" to UAContext.gameBiz,
                "uid" to uid,
                "token" to token,
                "country_code" to countryCode
            )
            val headers = UADomain.getHeaders()
            val api = create(UAServerApi::class.java, UADomain.getBase())
            api.getAgreementInfo(params, headers)
        }
        return result
    }

    override suspend fun saveMarketingAgreementState(
        agreementId: Int,
        agreementVersion: Int,
        hasAgreed: Boolean,
        token: String,
        uid: String
    ): Result<Any?> {
        val result = map {
            // This map mixes Int and String values, and hasAgreed is sent as an operation word:
            // true gives "ACCEPT" and false gives "DENY".
            val params = mapOf(
                "agreement_id" to agreementId,
                "agreement_version" to agreementVersion,
                "operation" to if (hasAgreed) "ACCEPT" else "DENY",
                "token" to token,
                "uid" to uid
            )
            // Unlike the other two calls, the params go through RequestUtils.generateRequestBody
            // and are sent as a request body.
            val body = RequestUtils.generateRequestBody(params)
            val headers = UADomain.getHeaders()
            val api = create(UAServerApi::class.java, UADomain.getBase())
            api.operateAgreement(body, headers)
        }
        return result
    }


}
