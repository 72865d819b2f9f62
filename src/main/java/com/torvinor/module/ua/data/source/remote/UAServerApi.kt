/*
 * Sends three asynchronous requests for the user agreement feature through
 * ComboNetClient.default(). Each request is chosen by a URL id rather than a path: comboProtocol
 * with version numbers, getAgreementInfos with the caller's uid, token and country code, and
 * operateAgreement with a posted body. Each one adds its fields, JSON Content-Type and Accept
 * headers, and ComboNetClient.fullCommonHeader. enqueue then delivers the outcome to the supplied
 * callback rather than returning it. As in the other classes, m__m can reroute each method, using
 * indices 0 to 2.
 */
package com.torvinor.module.ua.data.source.remote

import com.torvinor.module.ua.UAContext
import com.torvinor.module.ua.data.MarketingAgreementInfoEntity
import com.torvinor.module.ua.data.UserAgreementInfoEntity
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object UAServerApi {

    /**
     * 用户协议信息获取
     */
    fun compareProtocolVersion(
        major: Long,
        minimum: Long,
        callback: ComboResponseCallback<UserAgreementInfoEntity>
    ) {
        val runtimeDirector = m__m
        if (runtimeDirector == null || !runtimeDirector.isRedirect(0)) {
            ComboNetClient.default()
                .requestWithUrlId("comboProtocol")
                .withRequestConfig {
                    // Every query value is given as a string, so major, minimum and channelId are
                    // converted with toString, while appId and language are read from UAContext
                    // each time the request is configured.
                    it.queries(
                        "app_id" to UAContext.appId,
                        "language" to UAContext.language,
                        "major" to major.toString(),
                        "minimum" to minimum.toString(),
                        "channel_id" to UAContext.channelId.toString()
                    )
                    it.headers(
                        "Content-Type" to "application/json",
                        "Accept" to "application/json",
                    )
                    ComboNetClient.fullCommonHeader(it)
                }
                .enqueue(callback)
        } else {
            // The Long arguments are boxed into the array passed to invocationDispatch, and
            // nothing is returned because the reply arrives only through the callback.
            runtimeDirector.invocationDispatch(0, this, arrayOf(major, minimum, callback))
        }
    }

    /**
     * 获取用户协议信息
     */
    fun getAgreementInfo(
        uid: String,
        token: String,
        countryCode: String,
        callback: ComboResponseCallback<MarketingAgreementInfoEntity>
    ) {
        val runtimeDirector = m__m
        if (runtimeDirector == null || !runtimeDirector.isRedirect(1)) {
            ComboNetClient.default()
                .requestWithUrlId("getAgreementInfos")
                .withClientConfig(AgreementInfoClientConfig)
                .withRequestConfig {
                    // biz_key comes from UAContext.getGameBiz(), while uid, token and country_code
                    // are taken straight from the arguments without any checks.
                    it.queries(
                        "biz_key" to UAContext.getGameBiz(),
                        "uid" to uid,
                        "token" to token,
                        "country_code" to countryCode
                    )
                    it.headers(
                        "Content-Type" to "application/json",
                        "Accept" to "application/json",
                    )
                    ComboNetClient.fullCommonHeader(it)
                }
                .enqueue(callback)
        } else {
            runtimeDirector.invocationDispatch(1, this, arrayOf(uid, token, countryCode, callback))
        }
    }

    /**
     * 用户协议操作
     */
    fun operateAgreement(
        bodyParams: Map<String, String>,
        callback: ComboResponseCallback<Any?>
    ) {
        val runtimeDirector = m__m
        if (runtimeDirector == null || !runtimeDirector.isRedirect(2)) {
            ComboNetClient.default().requestWithUrlId("operateAgreement").withRequestConfig {
                // bodyParams goes to post as given, and this method adds no fields of its own,
                // unlike the other two requests, which build their queries here.
                it.post(bodyParams)
                it.headers(
                    "Content-Type" to "application/json",
                    "Accept" to "application/json",
                )
                ComboNetClient.fullCommonHeader(it)
            }.enqueue(callback)
        } else {
            runtimeDirector.invocationDispatch(2, this, arrayOf(bodyParams, callback))
        }
    }

    // runtime
    @JvmField
    var m__m: RuntimeDirector? = null
}
