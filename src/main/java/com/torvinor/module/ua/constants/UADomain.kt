/*
 * Keeps the four agreement base URLs as mutable shared state and builds page URLs from them.
 * setEnv replaces all four from ConfigCenter, so it has to run before getAgreementUrl for those
 * values to be used.
 */
package com.torvinor.module.ua.constants

import com.landaRen.support.utils.StringUtils
import com.landaren.combo.config.ConfigCenter

/**
 * Describe : 隐私协议UA相关域名
 */
object UADomain {
    var privateAgreement = "https://user.agreements.example#/about/privacyInGame?"
    var userAgreement = "https://user.agreements.example#/about/userAgreementInGame?"
    var minorsAgreement = "https://user.agreements.example#/about/teenagerAgreementInGame?"
    var thirdPrivacy = "https://user.agreements.example#/about/thirdPrivacyAgreementInGame?"

    /**
     * Types 1, 2, 4 and 5 pick a page, and any other type, 3 included, falls back to the user
     * agreement; the four values fill the query slots in order.
     */
    fun getAgreementUrl(
        type: Int, appId: String, language: String, channelId: String, biz: String
    ): String {
        val uri = when (type) {
            1 -> userAgreement
            2 -> privateAgreement
            4 -> minorsAgreement
            5 -> thirdPrivacy
            else -> userAgreement
        } + "app_id=%s&lang=%s&channel_id=%s&biz=%s"
        return StringUtils.safeFormat(
            uri, appId, language, channelId, biz
        )
    }

    /**
     * Oversea configs read keys without the URL suffix, other configs read the same keys with it.
     */
    fun setEnv(env: Int, gameBiz: String) {
        ConfigCenter.loadConfig(env, gameBiz).run {
            privateAgreement =
                if (this.isOversea()) this.url("privacyPolicy") else this.url("privacyPolicyURL")
            userAgreement =
                if (this.isOversea()) this.url("userAgreement") else this.url("userAgreementURL")
            minorsAgreement =
                if (this.isOversea()) this.url("minorsPolicy") else this.url("minorsPolicyURL")
            thirdPrivacy =
                if (this.isOversea()) this.url("thirdPrivacy") else this.url("thirdPrivacyURL")
        }
    }

}
